package evdarix.milibrisreader.tv.teads.sdk.core.model

/**
 * Placement formats known to the SDK.
 */
enum class PlacementFormat (val label: String) {

    INREAD("inread"),
    NATIVE("native");

}
