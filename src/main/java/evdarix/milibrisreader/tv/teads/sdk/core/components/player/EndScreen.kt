/*
 * Builds a full-size overlay for the end of the video. It starts hidden and becomes visible in
 * onComplete, with a blurred copy of the player's current frame as its background. It hides again
 * on any later progress callback or when the close view is tapped. The frame comes from the
 * PlayerBitmap callback, and taps go out through EndscreenActionListener. The call-button views
 * are bound only when the settings carry a non-null a() value for the button.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.components.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import kotlin.math.roundToInt
import evdarix.milibrisreader.tv.teads.sdk.android.databinding.TeadsPlayerEndscreenBinding
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer.CreativeProgressListener
import tv.teads.sdk.android.R
import tv.teads.sdk.core.model.VideoAsset
import tv.teads.sdk.renderer.setGone
import tv.teads.sdk.renderer.setVisible

/**
 * The constructor needs player and settings objects, so the view is built in code and cannot be
 * inflated from XML; the lint check for the standard view constructor is suppressed accordingly.
 */
@SuppressLint("ViewConstructor")
class EndScreen(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val playerBitmap: PlayerBitmap,
    val settings: VideoAsset.Settings.EndscreenSettings,
    actionListener: EndscreenActionListener
) : FrameLayout(
    context, attrs, defStyleAttr
), CreativeProgressListener {

    /**
     * Inflates with attachToParent set to true, so the layout's views become children of this
     * FrameLayout at once.
     */
    private val binding =
        TeadsPlayerEndscreenBinding.a(LayoutInflater.from(context), this, true)

    init {
        // Starts gone; only onComplete makes the overlay visible.
        setGone()
        // An empty click listener makes the view clickable, so taps on it are consumed instead of
        // reaching views underneath.
        binding.a().setOnClickListener { }
        // When the call button or its a() value is null, both call-button views are hidden and no
        // click handler is attached.
        if (settings.b()?.a() == null) {
            binding.c.setGone()
            binding.b.setGone()
        } else {
            bindCallButton(settings.b(), actionListener)
        }
        binding.e.text = settings.d()

        // Close notifies the listener first, then hides the overlay.
        binding.d.setOnClickListener {
            actionListener.onClose()
            hide()
        }
        // Matches the parent in both directions, so the overlay covers the whole view it is added
        // to.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
    }

    private fun hide() {
        // Skips posting when already gone, so repeated progress ticks do no extra work once the
        // overlay is hidden.
        if (visibility != View.GONE) {
            Utils.runOnMainThread {
                setGone()
            }
        }
    }

    private fun bindCallButton(
        button: VideoAsset.Settings.CallButton?,
        listener: EndscreenActionListener
    ) {
        binding.b.text = button?.a()
        binding.c.setOnClickListener {
            listener.onCallButtonClick()
        }
        // The icon follows the button's type string, as resolved below.
        binding.c.setImageResource(resolveCallButtonIcon(button?.b()))
    }

    /**
     * Compares the string with each CallButtonType's b() value. Null or unrecognised strings fall
     * back to the learn-more icon; for example, null yields teads_ic_learn_more, just as
     * LEARN_MORE does.
     */
    private fun resolveCallButtonIcon(stringType: String?): Int {
        return when (stringType) {
            VideoAsset.Settings.CallButtonType.BOOK_NOW.b() -> R.drawable.teads_ic_book_now
            VideoAsset.Settings.CallButtonType.CONTACT_US.b() -> R.drawable.teads_ic_contact
            VideoAsset.Settings.CallButtonType.LEARN_MORE.b() -> R.drawable.teads_ic_learn_more
            VideoAsset.Settings.CallButtonType.REPLAY.b() -> R.drawable.teads_ic_replay
            VideoAsset.Settings.CallButtonType.SHOP_NOW.b() -> R.drawable.teads_ic_shop
            VideoAsset.Settings.CallButtonType.SIGN_UP.b() -> R.drawable.teads_ic_subscribe
            VideoAsset.Settings.CallButtonType.DOWNLOAD.b() -> R.drawable.teads_ic_download
            else -> R.drawable.teads_ic_learn_more
        }
    }

    /**
     * Any progress reported after the end screen was shown, such as a replay, hides it again.
     */
    override fun onProgress(progress: Long) {
        hide()
    }

    override fun onComplete() {
        // The blur runs on the thread that delivered onComplete, before the Utils.runOnMainThread
        // block. With no frame available, the screen is shown without a background.
        val bitmap = blurBitmap(context, playerBitmap.getBitmap())
        Utils.runOnMainThread {
            setVisible()
            bitmap?.let {
                // The view's height is set to the frame's pixel height; for example, a 1280x720
                // frame makes it 720 px tall.
                binding.g.apply {
                    background = BitmapDrawable(context.resources, bitmap)
                    layoutParams.height = bitmap.height
                    requestLayout()
                }
            }
        }
    }

    // Returns a blurred copy of the given frame, used as the end screen background
    private fun blurBitmap(context: Context, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        // A scale of 1.00 keeps the source size, so a 640x360 frame stays 640x360.
        val BITMAP_SCALE = 1.00f
        val width = (bitmap.width * BITMAP_SCALE).roundToInt()
        val height = (bitmap.height * BITMAP_SCALE).roundToInt()

        val inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        // A new RenderScript context is created on every call and destroyed before returning, so
        // no blur state is kept between completions.
        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25; 20 sits near the strong
        // end of that range.
        theIntrinsic.setRadius(20f)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        // Pixels are copied back into outputBitmap before the allocations are destroyed;
        // destroying them first would lose the blurred result.
        tmpOut.copyTo(outputBitmap)
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()
        return outputBitmap
    }

    interface EndscreenActionListener {
        fun onClose()

        fun onCallButtonClick()
    }

    fun interface PlayerBitmap {
        fun getBitmap(): Bitmap?
    }
}
