package evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer.studio

import android.graphics.Bitmap
import android.view.ViewGroup
import java.lang.ref.WeakReference
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import tv.teads.sdk.core.components.player.adplayer.studio.BackgroundImageView
import tv.teads.sdk.utils.ViewUtils
import tv.teads.sdk.utils.imageManager.ImageDownloader

/**
 * Fetches a fixed background image via [ImageDownloader] and, once loaded, inserts it as a new
 * [BackgroundImageView] at index 0 of whatever [ViewGroup] is given to [attachTo].
 *
 * [playerGroupRef] is a [WeakReference], so this instance does not keep its [ViewGroup] alive.
 */
class StudioFixedBackgroundImage(

    /**
     * Optional listener, notified with [StudioFeatureListener.onError] if the download or
     * the display fails.
     */
    private val listener: StudioFeatureListener?,
    imageUrl: String,
    imageDownloader: ImageDownloader,
) : ImageDownloader.ImageDownloaderCallback {

    /** [BackgroundImageView] actually displayed, once [displayImage] has run on the main thread. */
    private var backgroundView: BackgroundImageView? = null

    /**
     * Downloaded bitmap, stored here until [attachTo] is provided a [ViewGroup]
     */
    private var bitmap: Bitmap? = null

    /** @see [BackgroundImageView.setParentTop] */
    private val parentLocation = IntArray(2)

    /** Weakly held container the background image is inserted into */
    private var playerGroupRef: WeakReference<ViewGroup?> = WeakReference(null)

    /**
     * The download starts here, so imageDownloaded can arrive before or after attachTo. Both paths
     * call displayImage, which only inserts the view once the bitmap and the container are both
     * present.
     */
    init {
        imageDownloader.getBitmap(imageUrl, this)
    }

    /**
     * ImageDownloader callback: the image is downloaded, stored, and displayed if a
     * [ViewGroup] is already attached via [attachTo]
     */
    override fun imageDownloaded(downloadedBitmap: Bitmap) {
        bitmap = downloadedBitmap
        displayImage()
    }

    override fun onError(exception: Exception) {
        listener?.onError(exception)
    }

    /**
     * If both the bitmap and a [ViewGroup] are here: insert a new [BackgroundImageView], filled with the background image, as a new child at index 0
     * (so it is drawn below the other children)
     */
    private fun displayImage() {
        // Returns if nothing is attached yet or the container was garbage collected. The bitmap
        // stays stored, so a later attachTo can still display it.
        val playerGroup = playerGroupRef.get() ?: return
        if (bitmap == null) return
        // The view is created and inserted on the main thread, because the downloader callback may
        // arrive on another thread.
        Utils.runOnMainThread {
            try {
                // A view inserted by an earlier display is replaced, not stacked.
                (backgroundView?.parent as? ViewGroup)?.removeView(backgroundView)
                backgroundView = BackgroundImageView(playerGroup.context)
                backgroundView!!.setImageBackground(bitmap)
                playerGroup.addView(backgroundView!!, 0)
                playerGroup.requestLayout()
                // Give the background view the on-screen top of its first scrollable parent, if any
                val firstScrollableParent = ViewUtils.getFirstScrollableParent(backgroundView!!)
                if (firstScrollableParent != null) {
                    // getLocationOnScreen fills [x, y], so index 1 is the parent's on-screen top.
                    firstScrollableParent.getLocationOnScreen(parentLocation)
                    backgroundView!!.setParentTop(parentLocation[1])
                }
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
    }

    /**
     * Keeps a [WeakReference] to the given [ViewGroup] and displays the background image in it
     * once available
     * @param playerGroup: the container to insert the background image into
     */
    fun attachTo(playerGroup: ViewGroup) {
        playerGroupRef = WeakReference(playerGroup)
        displayImage()
    }

    /**
     * Removes the [BackgroundImageView] from its [ViewGroup], and drops the references to both
     */
    fun release() {
        backgroundView?.a()
        backgroundView?.let { backgroundImageView ->
            val rootView = backgroundImageView.parent
            if(rootView != null && rootView is ViewGroup){
                rootView.removeView(backgroundImageView)
            }
        }
        // After clear, displayImage returns early until attachTo is called again.
        playerGroupRef.clear()
        backgroundView = null
    }

    companion object
}
