/*
 * Runs tracking JavaScript in a hidden CleanWebView that is created on demand and torn down after
 * a quiet period. trackJs builds the view if none exists, sets the user agent, and evaluates the
 * script with its outer script tags removed.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

import android.content.Context
import android.os.Handler

import evdarix.milibrisreader.tv.teads.sdk.utils.Utils

import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.webview.CleanWebView

class JsTracker(
    private val context: Context
) {

    private var webView: CleanWebView? = null
    /**
     * Bound to the looper of the thread that constructs the tracker, so the teardown runs there.
     */
    private val handler: Handler = Handler()
    private val destroyRunnable: Runnable = Runnable { destroyWebView() }

    private fun destroyWebView() {
        webView?.a()
        webView = null
    }

    private fun initWebView() {
        Utils.runOnMainThread {
            // Cancels any pending teardown so it cannot destroy the view created here.
            handler.removeCallbacks(destroyRunnable)
            webView = CleanWebView(context, null, 0).apply {
                settings.javaScriptEnabled = true
            }
        }
    }

    fun trackJs(js: String, userAgent: String) {
        if (webView == null) {
            initWebView()
        }
        Utils.runOnMainThread {
            webView?.settings?.userAgentString = userAgent
            webView?.evaluateJavascript(stripScriptTags(js)) {
                logTrack(it)
            }
            // The view is destroyed 5000 ms after the last track, so it only lives between calls.
            scheduleRemoval()
        }
    }

    private fun logTrack(it: String) {
        TeadsLog.d("AdCore", "Js Tracker added: $it")
    }

    private fun scheduleRemoval() {
        handler.removeCallbacks(destroyRunnable)
        handler.postDelayed(destroyRunnable, 5000)
    }

    companion object {
        /**
         * Strips one script tag at the start and one at the end, in any letter case; for example,
         * "<script>f()</script>" becomes "f()".
         */
        fun stripScriptTags(js: String): String =
            js.replace("^\\s*<\\s*/?(?i)(script)[^>]*>\\s*|\\s*<\\s*/?(?i)(script)[^>]*>\\s*$".toRegex(), "")
    }
}
