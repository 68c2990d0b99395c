/*
 * Adapts core AdListener events to a NativeAdListener, forwarding only clicks, errors and
 * impressions; the other six events end in empty bodies.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.model

import tv.teads.sdk.NativeAdListener
import tv.teads.sdk.VideoPlaybackListener

class NativeAdListenerDispatcher(
        nativeAdListener: NativeAdListener,
        listener: VideoPlaybackListener?
) : AdListener {

    private val nativeListener = nativeAdListener

    /**
     * Completion and closing reach no native listener call.
     */
    override fun onAdCompleted() {}

    override fun onAdClosed() {}

    override fun onAdClicked() {
        nativeListener.onAdClicked()
    }

    /**
     * Fullscreen transitions are not forwarded either.
     */
    override fun onAdCollapsedFromFullscreen() {

    }

    override fun onAdError(code: Int, message: String) {
        nativeListener.onAdError(code, message)
    }

    override fun onAdExpandedToFullscreen() {

    }

    override fun onAdImpression() {
        nativeListener.onAdImpression()
    }

    /**
     * Nor are pause and play.
     */
    override fun onPlaybackPause() {

    }

    override fun onPlaybackPlay() {

    }
}
