package evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer.studio

/**
 * Lets a studio feature such as [StudioFixedBackgroundImage] notify its owner about failures
 * and text messages.
 */
interface StudioFeatureListener {
    /**
     * Called when a studio feature has an error to report.
     *
     * @param exception The error that occurred.
     */
    fun onError(exception: Exception)

    /**
     * Called with a text message to report.
     * @param message the message.
     */
    fun onMessage(message: String)
}
