/*
 * Serves as the base for asset components that drive a video player. Attaching clears the media
 * view and lets the subclass bind its player. Progress and completion events are passed to every
 * added CreativeProgressListener, in the order the listeners were registered.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.components.player

import android.content.Context
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.Loggers
import evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer.CreativeProgressListener
import tv.teads.sdk.core.AdCoreInput
import tv.teads.sdk.core.components.AssetComponent
import tv.teads.sdk.core.model.VideoAsset
import tv.teads.sdk.renderer.MediaView

abstract class PlayerComponent(
    protected val videoAsset: VideoAsset,
    protected val adCoreInput: AdCoreInput,
    protected val context: Context,
    protected val loggers: Loggers
) : AssetComponent(
    videoAsset,
    adCoreInput
) {
    /**
     * Listeners are only ever added, never removed; a listener added twice is notified twice.
     */
    private val listeners: MutableList<CreativeProgressListener> = arrayListOf()

    open fun attachToMediaView(mediaView: MediaView) {
        super.attach(mediaView)
        // Children are removed after super.attach and before the subclass binds, so each attach
        // starts from an empty view.
        mediaView.removeAllViews()
        bindMediaView(mediaView)
    }

    fun getDuration(): Float {
        return videoAsset.g()
    }

    abstract fun release()

    protected abstract fun bindMediaView(mediaView: MediaView)

    fun notifyProgress(progress: Long) {
        listeners.forEach {
            it.onProgress(progress)
        }
    }

    fun notifyComplete() {
        listeners.forEach {
            it.onComplete()
        }
    }

    fun addProgressListener(listener: CreativeProgressListener) {
        listeners.add(listener)
    }

    companion object
}
