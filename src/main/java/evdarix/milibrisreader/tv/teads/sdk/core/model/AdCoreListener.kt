package evdarix.milibrisreader.tv.teads.sdk.core.model

/**
 * Extension of the [AdListener] interface that defines additional core events.
 */
interface AdCoreListener: AdListener {
    /**
     * Called when the creative ratio is updated.
     *
     * @param creativeRatio the new creative ratio.
     */
    fun onCreativeRatioUpdate(creativeRatio: Float)

    /**
     * Called when the playback progress is updated.
     *
     * @param progress the current progress.
     */
    fun onPlayerProgress(progress: Long)

    /**
     * Called to hide the ad credits.
     */
    fun hideCredits()

    /**
     * Called to set the visibility of the ad's progress bar.
     *
     * @param visible true to show the progress bar, false to hide it.
     */
    fun setProgressBarVisibility(visible: Boolean)
}
