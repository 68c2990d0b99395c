/*
 * Stand-in for the Taboola SDK, an ad service that no registry serves: the members that LPWebView
 * calls. Its web unit asks the page's script for the feed and hands the page's item clicks to the
 * listener. See README.md.
 */
package com.taboola.android;

import com.taboola.android.tblweb.TBLWebPage;

public class Taboola {
    public static TBLWebPage getWebPage() {
        return new TBLWebPage();
    }
}
