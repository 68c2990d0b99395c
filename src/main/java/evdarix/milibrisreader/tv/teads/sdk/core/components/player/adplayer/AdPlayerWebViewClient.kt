/*
 * Handles navigation once the player page has loaded. Every URL the page tries to open is passed
 * to adCoreInput.a, and returning true keeps the WebView itself from navigating.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer

import android.webkit.WebResourceRequest
import android.webkit.WebView
import evdarix.milibrisreader.tv.teads.sdk.utils.webview.DefaultWebViewClient
import tv.teads.sdk.core.AdCoreInput

internal class AdPlayerWebViewClient(
    private val adCoreInput: AdCoreInput
) : DefaultWebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        adCoreInput.a(url)
        return true
    }

    /**
     * A null URL is not passed on, but loading is still blocked.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        adCoreInput.a(url ?: return true)
        return true
    }
}
