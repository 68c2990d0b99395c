package evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer

/**
 * getDebugUrl() always returns null, so the bundled HTML is always loaded.
 */
internal object AdPlayerDebugUrlProvider {
    // URL to load the player from instead of the bundled HTML; none is provided
    fun getDebugUrl(): String? = null
}
