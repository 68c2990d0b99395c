/*
 * Hosts a video ad player in a WebView and connects it both ways with the ad engine. The
 * constructor launches a coroutine on the main dispatcher that creates and configures the WebView,
 * registers this object as the JavaScript interface "adPlayerOutput" and loads the player page.
 * When that page finishes loading, AdPlayerWebViewClient takes over and initPlayer is run with the
 * video asset. The page's calls to notifyPlayerReady, notifyPlayerEvent and notifyProgressUpdated
 * go on to r(). Readiness also creates studioSlotBounds, and setFixedBackgroundImage creates
 * fixedBackgroundImage; both attach to the WebView's parent.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import evdarix.milibrisreader.androidx.webkit.WebSettingsCompat
import evdarix.milibrisreader.androidx.webkit.WebViewFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import evdarix.milibrisreader.tv.teads.sdk.core.components.player.PlayerComponent
import evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer.studio.StudioFeatureListener
import evdarix.milibrisreader.tv.teads.sdk.core.components.player.adplayer.studio.StudioFixedBackgroundImage
import evdarix.milibrisreader.tv.teads.sdk.utils.SafeDispatcherContexts
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.sdk.utils.assets.GetAsset
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.Loggers
import evdarix.milibrisreader.tv.teads.sdk.utils.webview.ChromeClient
import evdarix.milibrisreader.tv.teads.sdk.utils.webview.DefaultWebViewClient
import tv.teads.sdk.core.AdCoreInput
import tv.teads.sdk.core.components.player.adplayer.studio.StudioSlotBounds
import tv.teads.sdk.core.model.VideoAsset
import tv.teads.sdk.engine.bridges.AdPlayerBridge
import tv.teads.sdk.renderer.MediaView
import tv.teads.sdk.utils.imageManager.ImageDownloader
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger
import tv.teads.sdk.utils.webview.CleanWebView

class AdPlayerComponent(
    assetVersion: String,
    userAgent: String,
    videoAsset: VideoAsset,
    adCoreInput: AdCoreInput,
    context: Context,
    loggers: Loggers
) : PlayerComponent(videoAsset, adCoreInput, context, loggers),
    AdPlayerBridge.AdPlayerControl,
    AdPlayerOutput,
    StudioFeatureListener {

    /**
     * Assigned only inside the init coroutine, so it stays unset until that coroutine has run on
     * the main thread; reading it before then throws.
     */
    private lateinit var webView: CleanWebView
    /**
     * Created in notifyPlayerReady and null until then; bindMediaView and release skip it while it
     * is null.
     */
    private var studioSlotBounds: StudioSlotBounds? = null
    /**
     * Replaced on each setFixedBackgroundImage call and null until the first one.
     */
    private var fixedBackgroundImage: StudioFixedBackgroundImage? = null

    init {
        // Views must be created on the main thread, so the constructor returns before the WebView
        // exists.
        CoroutineScope(SafeDispatcherContexts.main).launch {
            try {
                webView = CleanWebView(context, null, 0)
                webView.apply {
                    tag = "TeadsAdPlayerWebView"
                    val html = GetAsset.a(assetVersion, context)
                    // Force dark follows the app's night mode: off for "no" or undefined, on for
                    // "yes"; any other masked value leaves the setting unchanged.
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED ->
                                WebSettingsCompat.setForceDark(
                                    settings,
                                    WebSettingsCompat.FORCE_DARK_OFF
                                )
                            Configuration.UI_MODE_NIGHT_YES -> WebSettingsCompat.setForceDark(
                                settings,
                                WebSettingsCompat.FORCE_DARK_ON
                            )
                        }
                    }
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.userAgentString = userAgent
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    // Lets the page start media playback without a user tap.
                    settings.mediaPlaybackRequiresUserGesture = false
                    setBackgroundColor(Color.TRANSPARENT)
                    webViewClient =
                        object : DefaultWebViewClient() {
                            // On the loader page's finish, AdPlayerWebViewClient is swapped in
                            // before initPlayer runs, so navigations the player triggers from then
                            // on go to adCoreInput instead of loading. The asset's h() output is
                            // inlined directly into the script.
                            override fun onPageFinished(view: WebView, url: String) {
                                webView.webViewClient = AdPlayerWebViewClient(adCoreInput)
                                val evaluateJS = "AdPlayerModule.initPlayer(${videoAsset.h()})"
                                webView.evaluateJavascript(evaluateJS, null)
                            }
                        }
                    webChromeClient = ChromeClient(true)
                    // Registered before loadPlayer because an added JavaScript interface only
                    // becomes visible to pages loaded after the call. Only @JavascriptInterface
                    // methods are reachable from the page.
                    addJavascriptInterface(this@AdPlayerComponent, "adPlayerOutput")
                    this@AdPlayerComponent.loadPlayer(html)
                }
            } catch (e: Exception) {
                // Any setup failure, including a null html reaching loadPlayer, is logged and
                // reported rather than rethrown, so webView may be left unset.
                TeadsLog.e(TAG_LOG, "Failed to initialize AdPlayer", e)
                t().b()
                    ?.sendError("AdPlayerComponent.init", "Failed to initialize AdPlayer", e)
            }
        }
    }

    /**
     * Posts to the main thread so callers on any thread can use it; the script's result is
     * discarded.
     */
    override fun evaluateJavascript(script: String) {
        CoroutineScope(SafeDispatcherContexts.main).launch { webView.evaluateJavascript(script, null) }
    }

    @JavascriptInterface
    override fun notifyPlayerEvent(event: String) {
        r().notifyPlayerEvent(event)
    }

    /**
     * Called from page JavaScript on a thread other than the main thread, which is why the view
     * work below is posted with runOnMainThread.
     */
    @JavascriptInterface
    override fun notifyPlayerReady() {
        // Records the AdPlayerReady performance mark before the player and its WebView are handed
        // to r().
        t().a().a(SumoLogger.Companion.PerformanceKey.AdPlayerReady.b())
        TeadsLog.d(TAG_LOG, "notifyAdPlayerReady")
        r().a(this@AdPlayerComponent, webView)
        // If the WebView already has a ViewGroup parent, it is handed over now; the attach
        // listener covers later attachment. Views and studioSlotBounds are only touched on the
        // main thread.
        Utils.runOnMainThread {
            studioSlotBounds = StudioSlotBounds(this@AdPlayerComponent)
            webView.parent?.let {
                if (it is ViewGroup) studioSlotBounds?.a(it)
            }
            webView.addOnAttachStateChangeListener(studioSlotBounds)
        }
    }

    @JavascriptInterface
    override fun notifyProgressUpdated(progress: Long, total: Long) {
        // Only progress is passed on; total is not forwarded.
        r().b(progress)
    }

    /**
     * studioSlotBounds and fixedBackgroundImage stay null if the player never became ready or no
     * background image was set, so they are skipped.
     */
    override fun release() {
        webView.a()
        studioSlotBounds?.b()
        fixedBackgroundImage?.release()
    }

    @JavascriptInterface
    override fun setFixedBackgroundImage(imageUrl: String) {
        // Each call replaces fixedBackgroundImage, on the main thread; the previous instance is
        // released first.
        Utils.runOnMainThread {
            fixedBackgroundImage?.release()
            fixedBackgroundImage = StudioFixedBackgroundImage(this@AdPlayerComponent, imageUrl, ImageDownloader())
            // Attaches to the current parent if the WebView already has one; otherwise
            // bindMediaView attaches it later.
            webView.parent?.let {
                if (it is ViewGroup) fixedBackgroundImage?.attachTo(it)
            }
        }
    }

    // Loads the debug URL when one is provided, otherwise the player HTML
    private fun loadPlayer(html: String?) {
        // AdPlayerDebugUrlProvider returns null, so the else branch runs and html must be
        // non-null, or !! throws into the init catch.
        val debugUrl = AdPlayerDebugUrlProvider.getDebugUrl()
        if (debugUrl != null) {
            webView.loadUrl(debugUrl)
        } else {
            // The base URL from v().d() is the address that relative references inside html
            // resolve against.
            webView.loadDataWithBaseURL(v().d(), html!!, "text/html", "utf-8", null)
        }
    }

    /**
     * Studio feature failures are logged and reported like init failures, but under their own
     * source name.
     */
    override fun onError(exception: Exception) {
        TeadsLog.e(TAG_LOG, "onStudioError", exception)
        t().b()?.sendError("AdPlayerComponent.onStudioFeatureError", "Studio feature error", exception)
    }

    /**
     * Studio features send script back to the page. It is posted to the main thread because
     * WebView methods must be called from the UI thread.
     */
    override fun onMessage(js: String) {
        Utils.runOnMainThread { webView.evaluateJavascript(js, null) }
    }

    /**
     * Adds the WebView to fill mediaView, then attaches whichever studio helpers already exist.
     * Helpers created later reach the parent through the attach listener or the parent check in
     * setFixedBackgroundImage.
     */
    override fun bindMediaView(mediaView: MediaView) {
        mediaView.addView(
            webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        studioSlotBounds?.a(mediaView)
        fixedBackgroundImage?.attachTo(mediaView)
    }

    companion object {
        private const val TAG_LOG = "AdPlayerComponent"
    }
}
