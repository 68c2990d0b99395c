package evdarix.milibrisreader.tv.teads.sdk.core.model

/**
 * Interface for listening to ad events
 */
interface AdListener {

    /**
     * Notifies the listener that the ad has been completed.
     */
    fun onAdCompleted()

    /**
     * Notifies the listener that the ad has been closed.
     */
    fun onAdClosed()

    /**
     * Notifies the listener that the ad has been clicked.
     */
    fun onAdClicked()

    /**
     * Notifies the listener that the ad has been collapsed back from a fullscreen state.
     */
    fun onAdCollapsedFromFullscreen()

    /**
     * Notifies the listener that an error occurred.
     *
     * @param code An integer representing the error code.
     * @param message A string containing the error message.
     */
    fun onAdError(code: Int, message: String)

    /**
     * Notifies the listener that the ad has been expanded to a fullscreen view.
     */
    fun onAdExpandedToFullscreen()

    /**
     * Notifies the listener of an ad impression.
     */
    fun onAdImpression()

    /**
     * Notifies the listener that the ad playback has been paused.
     */
    fun onPlaybackPause()

    /**
     * Notifies the listener that the ad playback has started.
     */
    fun onPlaybackPlay()
}
