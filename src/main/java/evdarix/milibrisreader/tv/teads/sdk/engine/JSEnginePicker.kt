/*
 * Always returns a new WebViewJsEngine, passing the context, webview flag and logger through.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

import android.content.Context

import tv.teads.sdk.utils.sumologger.SumoLogger

object JSEnginePicker {
    fun createEngine(
        context: Context,
        useRegularWebview: Boolean,
        logger: SumoLogger?
    ) : JSEngine {
        return WebViewJsEngine(context, useRegularWebview, logger)
    }
}
