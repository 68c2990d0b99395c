/*
 * Declares the calls the player page makes through the "adPlayerOutput" JavaScript interface:
 * lifecycle and progress notifications and the fixed background image request, all implemented by
 * AdPlayerComponent.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer

import android.webkit.JavascriptInterface
import tv.teads.sdk.engine.bridges.BridgeInterface

internal interface AdPlayerOutput : BridgeInterface {

    // region AdPlayer module
    @JavascriptInterface
    fun notifyPlayerEvent(event: String)

    @JavascriptInterface
    fun notifyPlayerReady()

    @JavascriptInterface
    fun notifyProgressUpdated(progress: Long, total: Long)
    // endregion

    @JavascriptInterface
    fun setFixedBackgroundImage(imageUrl: String)
}
