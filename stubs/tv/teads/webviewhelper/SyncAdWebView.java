/* Stand-in for the Teads web view helper (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.webviewhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.renderer.InReadAdView;
import tv.teads.webviewhelper.baseView.ObservableWebView;

/**
 * Keeps an ad over the page element that the selector names: its script finds the element and
 * reports where it is through the JavaScript interface "TeadsHelper"; the ad view then shows over
 * the web view at that place and follows its scrolling.
 */
public class SyncAdWebView {
    public interface Listener {
        void onHelperReady(ViewGroup adContainer);
    }

    static final String INTERFACE = "TeadsHelper";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ObservableWebView webView;
    private final Listener listener;
    private final String selector;
    private View adView;
    private View trackerView;
    private int slotTop;

    public SyncAdWebView(Context context, ObservableWebView webView, Listener listener, String selector) {
        this.webView = webView;
        this.listener = listener;
        this.selector = selector;
        webView.addJavascriptInterface(this, INTERFACE);
        webView.addOnScrollListener((scrollX, scrollY) -> place());
    }

    /** Asks the page for the slot: its script reports the top of the selected element. */
    public void injectJS() {
        webView.evaluateJavascript("(function() { var slot = document.querySelector('" + selector.replace("'", "\\'") + "');"
                + " if (slot) { " + INTERFACE + ".onSlotReady(slot.getBoundingClientRect().top + window.scrollY); } })();", null);
    }

    /** Called by the page's script with the slot's top, in CSS pixels. */
    @JavascriptInterface
    public void onSlotReady(float top) {
        main.post(() -> {
            slotTop = Math.round(top * webView.getResources().getDisplayMetrics().density);
            place();
            listener.onHelperReady((ViewGroup) webView.getParent());
        });
    }

    public void onConfigurationChanged() {
        injectJS();
    }

    public void registerTrackerView(AdOpportunityTrackerView trackerView) {
        this.trackerView = trackerView;
        addOverWebView(trackerView, 1);
    }

    public void registerAdView(InReadAdView adView) {
        this.adView = adView;
        addOverWebView(adView, 0);
    }

    private void addOverWebView(View view, int height) {
        ((ViewGroup) webView.getParent()).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        place();
    }

    /** Sizes the slot and the ad for the web view's width. */
    public void updateSlot(float adSlotRatio) {
        int height = Math.round(webView.getMeasuredWidth() / adSlotRatio);
        float cssHeight = height / webView.getResources().getDisplayMetrics().density;
        webView.evaluateJavascript("document.querySelector('" + selector.replace("'", "\\'") + "').style.height = '" + cssHeight + "px';", null);
        if (adView != null) {
            adView.getLayoutParams().height = height;
            adView.requestLayout();
        }
    }

    private void place() {
        for (View view : new View[] {adView, trackerView}) {
            if (view != null) {
                view.setTranslationY(slotTop - webView.getScrollY());
            }
        }
    }

    /** Takes the ad away. */
    public void closeAd() {
        remove(adView);
        adView = null;
    }

    /** Takes the ad and its tracking away. */
    public void clean() {
        closeAd();
        remove(trackerView);
        trackerView = null;
    }

    private static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
