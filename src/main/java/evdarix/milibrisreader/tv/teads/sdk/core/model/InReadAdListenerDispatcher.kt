/*
 * Adapts core AdListener events to an InReadAdBaseListener: closing, clicks, fullscreen collapse
 * and expansion, errors and impressions are passed straight through, while completion, pause and
 * play are dropped.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.model

import tv.teads.sdk.InReadAdBaseListener
import tv.teads.sdk.VideoPlaybackListener

class InReadAdListenerDispatcher(
    inReadAdListener: InReadAdBaseListener,
    listener: VideoPlaybackListener?
) : AdListener {

    private val inReadListener = inReadAdListener

    /**
     * Completion is not forwarded, so the in-read listener never hears of it.
     */
    override fun onAdCompleted() {}

    override fun onAdClosed() {
        inReadListener.onAdClosed()
    }

    override fun onAdClicked() {
        inReadListener.onAdClicked()
    }

    override fun onAdCollapsedFromFullscreen() {
        inReadListener.onAdCollapsedFromFullscreen()
    }

    override fun onAdError(code: Int, message: String) {
        // Code and message reach the in-read listener unchanged.
        inReadListener.onAdError(code, message)
    }

    override fun onAdExpandedToFullscreen() {
        inReadListener.onAdExpandedToFullscreen()
    }

    override fun onAdImpression() {
        inReadListener.onAdImpression()
    }

    /**
     * Pause and play are likewise not forwarded.
     */
    override fun onPlaybackPause() {}

    override fun onPlaybackPlay() {}

}
