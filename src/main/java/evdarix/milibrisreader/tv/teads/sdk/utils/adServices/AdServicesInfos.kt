/*
 * Immutable holder of provider name, advertising id and opt-out flag; toString labels the flag
 * "optout".
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.adServices

data class AdServicesInfos(val providerName: String, val advertisingId: String, val optOut: Boolean) {

    override fun toString(): String {
        return "AdServicesInfos(providerName=$providerName, advertisingId=$advertisingId, optout=$optOut)"
    }
}
