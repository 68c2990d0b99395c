/*
 * React Native view that owns a single WebView, created lazily once a source is set, and connects
 * it with the JavaScript side, the Teads in-read ad SDK and Taboola. Prop setters store their
 * values and call initWebView, which does nothing until setSource has stored a source; setSource
 * then loads HTML or a URL and starts Teads and Taboola. The Teads ad request and the Taboola
 * fetch each wait on several flags (visibility, helper ready, init done) that are set from
 * different callbacks, so whichever arrives last triggers the single request. Scripts injected
 * before the page reaches 100 percent are queued and run when the chrome client reports
 * completion.
 */
package fr.weldezo.android.lpwebview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLWebListener;
import com.taboola.android.tblweb.TBLWebUnit;

import fr.weldezo.android.R;
import fr.weldezo.android.utils.BridgeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.AdPlacementSettings;
import tv.teads.sdk.AdRatio;
import tv.teads.sdk.AdRequestSettings;
import tv.teads.sdk.InReadAdListener;
import tv.teads.sdk.InReadAdPlacement;
import tv.teads.sdk.TeadsSDK;
import tv.teads.sdk.renderer.InReadAdView;
import tv.teads.webviewhelper.SyncAdWebView;
import tv.teads.webviewhelper.baseView.ObservableWebView;

/**
 * This class is basically a WebView with some extra features :
 *  - 'shouldOverrideLoading' events that happen in JS part of the app.
 *
 * We use teads sdk and taboola here.
 */
public class LPWebView extends FrameLayout implements SyncAdWebView.Listener {

    private ThemedReactContext context;
    private LPWebChromeClient webChromeClient;
    private LPWebViewClient webViewClient;

    private ViewGroup rootView;
    /**
     * Created lazily by initWebView and nulled by destroy; the methods that touch it check for
     * null first.
     */
    private ObservableWebView webView;
    private TBLWebUnit tblWebUnit;
    /**
     * Text zoom percent, applied when the WebView is created and again whenever the prop changes.
     */
    private Integer fontSize;
    /**
     * Threshold that LPWebChromeClient reads in its constructor; a null value there means 80.
     */
    private Integer almostFinishedPercentage;
    private ReadableMap source;
    private ReadableMap teadsInfo;
    /**
     * Read only when the WebView is created, so it must be set before the first source to take
     * effect.
     */
    private boolean autoplayVideo;
    private boolean taboolaEnabled = false;
    private SyncAdWebView webViewHelperSync;
    private boolean hasTeadsBeenInit = false;
    private boolean hasTaboolaBeenInit = false;
    private AdPlacementSettings placementSettings;
    private InReadAdPlacement adPlacement;
    /**
     * Scripts waiting for didFinishLoading; each distinct script is held only once.
     */
    private List<String> waitingJSScripts = new ArrayList<String>();
    /**
     * Set by the chrome client at 100 percent progress and reset by each setSource.
     */
    private boolean didFinishLoading = false;
    private boolean isVisible = false;
    /**
     * Guards loadAdTeads so each view instance makes only one ad request.
     */
    private boolean hasLoadAd = false;
    private boolean isHelperReady = false;
    /**
     * Guards fetchTaboolaContent so each view instance fetches only once.
     */
    private boolean hasFetchedTaboolaContent= false;

    /**
     * Measures the children at this view's current exact width and height, then lays them out at
     * its current bounds.
     */
    private final Runnable measureAndLayout = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Every layout request also posts the manual measure and layout pass, so children added
        // from native code, such as the WebView, get sized even when React does not run a layout
        // for them.
        post(measureAndLayout);
    }

    public LPWebView(Context context) {
        super(context);
        init(context);
    }

    public LPWebView(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // view is attached again, we resume webview processing
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // view is detached, we pause webview processing
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    /*
     * INITIALIZATION
     */

    public void init(Context context) {
        // Throws ClassCastException unless the view is built with a ThemedReactContext, which the
        // clients and event sends here rely on.
        this.context = (ThemedReactContext) context;

        // View which will contain the webview
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lpwebview, this, false);
    }

    public void initWebView() {
        // webview does not exist && source uri or html does not exist
        if (this.webView == null && this.source != null) {
            // Passing this view makes it the target of the scroll events.
            this.webView = new LPObservableWebView(this.context, this);
            this.webView.getSettings().setAllowFileAccess(true);

            // 1. Customize webview behavior
            // Use match parent for height and width
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.webView.setLayoutParams(lp);
            // Customize background color
            this.webView.setBackgroundColor(Color.BLACK);
            this.addView(this.webView);

            // 2. We set a custom webview client to handle 'shouldOverrideLoading' onto the JS part of the app.
            this.webViewClient = new LPWebViewClient(this.context, this) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Send an event to tell JS that WebView finished loading.
                    BridgeUtils.sendEventToJavascript(getView(), LPWebView.this.context, "onLPLoadingFinish", new HashMap<String, Object>() {{
                        put("url", url);
                    }});

                    // Inject all the teads helper JS
                    if (LPWebView.this.webViewHelperSync != null) {
                        LPWebView.this.webViewHelperSync.injectJS();
                    }

                    // Init ad and Taboola
                    LPWebView.this.loadAdTeads();
                    LPWebView.this.fetchTaboolaContent();

                    super.onPageFinished(view, url);
                }
            };
            this.webView.setWebViewClient(this.webViewClient);
            // Built after the view client. It reads the threshold from this view and needs a
            // current activity.
            this.webChromeClient = new LPWebChromeClient(this.context, this);
            this.webView.setWebChromeClient(this.webChromeClient);


            // 3. Webview's options
            // Enable JS
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            // Inject a specific javascript interface (which one is defined on this part of the file)
            this.webView.addJavascriptInterface(this, "LPWebView");

            // Autoplay
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(!this.autoplayVideo);

            // Don't use the cache
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (this.fontSize != null) {
                this.webView.getSettings().setTextZoom(this.fontSize);
            }

            // 4. Load article
            this.webView.loadUrl(this.webViewClient.getLoadingUrl());
        }
    }

    /**
     * Blanks the page, clears history and cache, and pauses the WebView before destroy(). Calling
     * it again does nothing while webView is null.
     */
    public void destroy() {
        if (this.webView != null) {
            if (this.rootView != null) {
                this.rootView.removeAllViews();
            }
            // The WebView was added to this layout itself, so it is taken out of it here.
            this.removeView(this.webView);

            this.webView.loadUrl("about:blank");
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.onPause();
            this.webView.removeAllViews();
            this.webView.destroyDrawingCache();
            this.webView.destroy();
            this.webView = null;
        }
    }

    /*
    LISTENERS (available as props)
     */

    public void setSource(ReadableMap value) {
        // Resetting didFinishLoading makes scripts injected from now on wait until the new page
        // reaches 100 percent.
        this.source = value;
        this.didFinishLoading = false;

        // The WebView must exist before loading and before Teads and Taboola start, since both
        // need it.
        this.initWebView();
        this.loadWebViewSource(value);

        // Init Teads and Taboola once
        if (!this.hasTeadsBeenInit) {
            this.initTeads();
        }

        if (!this.hasTaboolaBeenInit) {
            this.initTaboola();
        }
    }

    public void setFontSizePercentage(Integer fontSize) {
        this.fontSize = fontSize;

        // Set font size
        this.initWebView();
        // setTextZoom takes a percent: 120 draws text at 120 percent of the default size. A null
        // value leaves the current zoom unchanged.
        if (this.webView != null && fontSize != null) {
            this.webView.getSettings().setTextZoom(fontSize);
        }
    }

    public void setAlmostFinishedPercentage(Integer almostFinishedPercentage) {
        this.almostFinishedPercentage = almostFinishedPercentage;
        // A null value is ignored once the client exists; before that, the client picks up the
        // stored value in its constructor.
        if (this.webChromeClient != null && almostFinishedPercentage != null) {
            this.webChromeClient.setAlmostFinishedPercentage(almostFinishedPercentage);
        }
    }

    public Integer getAlmostFinishedPercentage() {
        return this.almostFinishedPercentage;
    }

    /**
     * Overrides the JavaScript setting made at creation; it does nothing until a source exists.
     */
    public void setJavaScriptEnabled(boolean isEnabled) {
        this.initWebView();
        if (this.webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(isEnabled);
        }
    }

    /**
     * An overload taking a boolean, separate from View.setVisibility(int). It does not change how
     * the view is drawn; it records whether the content is shown and retries the ad and Taboola
     * loads, which wait for it.
     */
    public void setVisibility(boolean isVisible) {
        this.isVisible = isVisible;

        this.loadAdTeads();
        this.fetchTaboolaContent();
    }

    public void setAutoplayVideo(boolean value) {
        this.autoplayVideo = value;
    }

    public void setTeadsInfo(ReadableMap teadsInfo) {
        this.teadsInfo = teadsInfo;

        // initTeads runs on every call here, so each new teadsInfo builds a new placement and sync
        // helper once the WebView exists.
        this.initWebView();
        this.initTeads();
    }

    public void injectJavaScript(String jsScript) {
        if (!this.didFinishLoading) {
            // Injecting the same script twice before loading queues it once; after loading, each
            // call runs it again.
            if (!this.waitingJSScripts.contains(jsScript)) {
                this.waitingJSScripts.add(jsScript);
            }
        } else {
            this.evaluateJavascriptWithFallback(jsScript);
        }
    }

    public void setTaboola(boolean isEnabled) {
        this.taboolaEnabled = isEnabled;

        this.initWebView();
        // Init and fetch each return early unless Taboola is enabled and the WebView exists; the
        // fetch also requires the view to be visible.
        this.initTaboola();
        this.fetchTaboolaContent();
    }

    public void setDidFinishLoading(boolean value) {
        // The flag is set before the loop so each injectJavaScript call evaluates the script at
        // once instead of adding it back to the list being iterated.
        this.didFinishLoading = value;
        if (value) {
            for (String jsScript : this.waitingJSScripts) {
                this.injectJavaScript(jsScript);
            }
            this.waitingJSScripts.clear();
        }
    }

    public void loadWebViewSource(ReadableMap source) {
        if (this.webView != null) {
            // An html key takes precedence over uri. Without a WebView nothing loads, but
            // setSource creates one first.
            if (source.hasKey("html")) {
                // Source has html
                String html = source.getString("html");
                // Sent as base64, so '#', '%' and non-ASCII text reach the page as they are.
                this.webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
            } else {
                // Source has uri
                String url = source.getString("uri");
                this.webView.loadUrl(url);
            }
        }
    }

    /**
     * Forward pause and resume to the WebView; both do nothing before it exists or after destroy.
     */
    public void onPause() {
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    public void onResume() {
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    /*
     * INTEGRATION TEADS
     */

    private void initTeads() {
        // Needs both the teadsInfo prop and a WebView, so it takes effect from whichever of
        // setSource and setTeadsInfo comes second. teadsInfo must hold an int pid and a string
        // selector.
        if (this.teadsInfo != null && this.webView != null) {
            this.placementSettings = new AdPlacementSettings.Builder().build();

            /*
             * Ad placement is created. We can request ad now.
             */
            this.adPlacement = TeadsSDK.INSTANCE.createInReadPlacement(this.context, this.teadsInfo.getInt("pid"), this.placementSettings);

            /*
             * Helper syncing the ad slot with the element matching the given selector
             */
            this.webViewHelperSync = new SyncAdWebView(this.context, this.webView, this, this.teadsInfo.getString("selector"));
            this.hasTeadsBeenInit = true;
        }
    }

    /*
     * INTEGRATION TABOOLA
     */

    private void initTaboola() {
        // hasTaboolaBeenInit is set only here, so fetchTaboolaContent can rely on tblWebUnit
        // having been built.
        if (this.taboolaEnabled && this.webView != null) {
            this.hasTaboolaBeenInit= true;
            this.tblWebUnit = Taboola.getWebPage().build(this.webView, new TBLWebListener() {
                @Override
                public boolean onItemClick(String placement, String itemId, String clickUrl, boolean isOrganic, String subPublisher) {
                    // Only organic item clicks are forwarded, as an onLPMessage event of type
                    // deeplink carrying the click URL, the same shape postMessage sends; the
                    // default handling still runs afterwards.
                    if (isOrganic) {
                        BridgeUtils.sendEventToJavascript(LPWebView.this, LPWebView.this.context, "onLPMessage", new HashMap<String, Object>() {{
                            put("type", "deeplink");
                            put("data", clickUrl);
                        }});
                    }

                    return super.onItemClick(placement, itemId, clickUrl, isOrganic, subPublisher);
                }
            });
        }
    }

    private void fetchTaboolaContent() {
        // Requires the view to be visible and Taboola to be initialised; the fetch runs once per
        // view instance, even across new sources.
        if (this.isVisible && this.hasTaboolaBeenInit && !this.hasFetchedTaboolaContent) {
            this.tblWebUnit.fetchContent();
            this.hasFetchedTaboolaContent = true;
        }
    }

    /**
     * Handle configuration change and notify teads sdk
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.webViewHelperSync != null)
            this.webViewHelperSync.onConfigurationChanged();
    }

    @Override
    public void onHelperReady(ViewGroup viewGroup) {
        // Readiness only counts when a placement exists. That also means teadsInfo was set, which
        // loadAdTeads reads.
        if (this.adPlacement != null) {
            this.isHelperReady = true;
            this.loadAdTeads();
        }
    }

    public void loadAdTeads() {
        // The three gates are set in different places (setVisibility, onHelperReady, and hasLoadAd
        // below), so this method is called from each of them and the last one to pass sends the
        // only request. For example: the page finishes while hidden, the helper becomes ready, and
        // then setVisibility(true) makes the request.
        if (this.isVisible && !this.hasLoadAd && this.isHelperReady) {
            // Requests settings
            AdRequestSettings.Builder requestSettingsBuilder = new AdRequestSettings.Builder().pageSlotUrl(this.teadsInfo.getString("pageUrl"));
            if (this.teadsInfo.getBoolean("debugMode")) {
                requestSettingsBuilder.enableValidationMode();
            }
            /*
             * Request ads
             */
            this.adPlacement.requestAd(requestSettingsBuilder.build(), new InReadAdListener() {
                @Override
                public void onAdReceived(InReadAdView ad, AdRatio ratio) {
                    if (ad != null && ratio != null) {
                        /*
                         * Ad received, register its view in the helper
                         */
                        LPWebView.this.webViewHelperSync.registerAdView(ad);

                        // A null WebView, or one not yet measured, gives a width of 0. In that
                        // case the ad view is registered but the slot is not resized here.
                        int webviewWidth = LPWebView.this.webView == null ? 0  : LPWebView.this.webView.getMeasuredWidth();
                        if (webviewWidth > 0) {

                            /*
                             * We have to adapt the ratio of the slot according the current width of the webview
                             */
                            LPWebView.this.webViewHelperSync.updateSlot(ratio.getAdSlotRatio(webviewWidth));
                        }
                    }

                }

                @Override
                public void onAdRatioUpdate(AdRatio ratio) {
                    // Each ratio change resizes the slot against the current measured width, and
                    // is skipped while that width is 0.
                    if (ratio != null && LPWebView.this.webView != null) {
                        /*
                         * Ratio of the ad changed, update the slot
                         */
                        int webviewWidth = LPWebView.this.webView.getMeasuredWidth();
                        if (webviewWidth > 0) {

                            /*
                             * We have to adapt the ratio of the slot according the current width of the webview
                             */
                            LPWebView.this.webViewHelperSync.updateSlot(ratio.getAdSlotRatio(webviewWidth));
                        }
                    }
                }

                @Override
                public void adOpportunityTrackerView(AdOpportunityTrackerView adOpportunityTrackerView) {
                    /*
                     * Needed for Ad tracking with helper
                     */
                    LPWebView.this.webViewHelperSync.registerTrackerView(adOpportunityTrackerView);
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdError(int code, String description) {
                    /*
                     * Ad error, cleaning the helper
                     */
                    LPWebView.this.webViewHelperSync.clean();
                }

                @Override
                public void onFailToReceiveAd(String failReason) {
                    /*
                     * Failed to request ad, cleaning the helper
                     */
                    LPWebView.this.webViewHelperSync.clean();
                }


                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdExpandedToFullscreen() {
                }

                @Override
                public void onAdCollapsedFromFullscreen() {
                }

                @Override
                public void onAdClosed() {
                    /*
                     * Ad has been closed.
                     */
                    LPWebView.this.webViewHelperSync.closeAd();
                }
            });

            // Set right after the request rather than on success, so an ad that errors or fails is
            // not requested again by this view.
            this.hasLoadAd = true;
        }
    }

    /*
     * JS SCRIPTS
     */

    // Runs the script in the webview
    protected void evaluateJavascriptWithFallback(String script) {
        if (this.webView != null) {
            this.webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Called on a WebView-owned background thread when page script calls LPWebView.postMessage.
     * For example, {"type":"share","data":"abc"} sends onLPMessage with type share and data abc.
     * Missing keys become empty strings, and text that is not a JSON object is only logged.
     */
    @JavascriptInterface
    public void postMessage(String message){
        try {
            JSONObject messageJSON = new JSONObject(message);

            // Type
            String messageType = "";
            if (messageJSON.has("type")) {
                messageType =  messageJSON.getString("type");
            }

            // Data
            String messageData = "";
            if (messageJSON.has("data")) {
                messageData = messageJSON.getString("data");
            }

            // tell JS that a new message comes
            final String eventType = messageType;
            final String eventData = messageData;
            BridgeUtils.sendEventToJavascript(this, LPWebView.this.context, "onLPMessage", new HashMap<String, Object>() {{
                put("type", eventType);
                put("data", eventData);
            }});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void shouldOverrideWithResult(LPWebView view, ReadableArray readableArray) {
        // The first array element is the React side's decision. Only a false result loads the URL
        // the client blocked, and only when that result was addressed to this view.
        boolean result = readableArray.getBoolean(0);

        if (!result && this.webView != null && view.equals(this)) {
            this.webView.loadUrl(this.webViewClient.getLoadingUrl());
        }
    }
}
