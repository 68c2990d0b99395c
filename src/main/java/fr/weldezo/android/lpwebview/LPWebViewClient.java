/*
 * Base client that turns WebView navigation callbacks into events on a given view. Page starts,
 * resource errors and every navigation request are sent through BridgeUtils. All navigations are
 * blocked, and the requested URL is kept in loadingUrl so the owner can load it later, once the
 * React side has decided. When the renderer process dies, an LPWebView target is destroyed.
 */
package fr.weldezo.android.lpwebview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.uimanager.ThemedReactContext;

import fr.weldezo.android.utils.BridgeUtils;

import java.util.HashMap;

public abstract class LPWebViewClient extends WebViewClient {
    public String loadingUrl = "";

    private final View returnedView;
    private ThemedReactContext context;

    public LPWebViewClient(ThemedReactContext context, View returnedView) {
        super();
        this.context = context;
        this.returnedView = returnedView;
    }

    public String getLoadingUrl() { return this.loadingUrl; }

    public View getView() {
        return this.returnedView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        BridgeUtils.sendEventToJavascript(this.returnedView, this.context, "onLPLoadingStart", null);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        BridgeUtils.sendEventToJavascript(this.returnedView, this.context, "onLPError", new HashMap<String, Object>() {{
            put("error", error);
        }});
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        BridgeUtils.sendEventToJavascript(this.returnedView, this.context, "onLPShouldStartLoadWithRequest", new HashMap<String, Object>() {{
            put("url", urlString);
        }});

        // Returning true stops the WebView from loading. The URL waits here until
        // LPWebView.shouldOverrideWithResult gets a false result and loads it.
        this.loadingUrl = urlString;
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads share one path, so request-based and string-based callbacks behave the
        // same way.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The purpose of this method is to prevent the crash when the renderer process is killed.
        if (view != null && returnedView instanceof LPWebView) {
            ((LPWebView) returnedView).destroy();
        }

        // Returning true tells the system the loss has been handled, so the app process is not
        // killed along with the renderer.
        return true;
    }
}
