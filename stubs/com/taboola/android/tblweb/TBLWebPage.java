/* Stand-in for the Taboola SDK (an ad service, not served); see Taboola and README.md. */
package com.taboola.android.tblweb;

import android.webkit.WebView;

import com.taboola.android.listeners.TBLWebListener;

public class TBLWebPage {
    public TBLWebUnit build(WebView webView, TBLWebListener listener) {
        return new TBLWebUnit(webView, listener);
    }
}
