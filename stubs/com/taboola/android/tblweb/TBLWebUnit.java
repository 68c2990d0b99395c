/* Stand-in for the Taboola SDK (an ad service, not served); see Taboola and README.md. */
package com.taboola.android.tblweb;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taboola.android.listeners.TBLWebListener;

/**
 * The Taboola feed of a web page: the page's script fetches it, and reports item clicks through
 * the JavaScript interface "TaboolaBridge".
 */
public class TBLWebUnit {
    static final String INTERFACE = "TaboolaBridge";
    private final WebView webView;
    private final TBLWebListener listener;

    TBLWebUnit(WebView webView, TBLWebListener listener) {
        this.webView = webView;
        this.listener = listener;
        webView.addJavascriptInterface(this, INTERFACE);
    }

    public void fetchContent() {
        webView.evaluateJavascript("window._taboola && window._taboola.push({flush: true});", null);
    }

    /** Called by the page's script; when the listener answers true, the item is opened. */
    @JavascriptInterface
    public void onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        webView.post(() -> {
            if (listener.onItemClick(placementName, itemId, clickUrl, isOrganic, customData)) {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
            }
        });
    }
}
