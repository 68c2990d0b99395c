/* Stand-in for the Radaee PDF library; see Document and README.md. */
package com.radaee.util;

import com.radaee.pdf.Page;

/** Where the reader tells a plug-in host what happens; nothing listens here. */
public class RadaeePluginCallback {
    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }

    public void didChangePage(int pageno) {
    }

    public void onAnnotTapped(Page.Annotation annot) {
    }

    public void onBlankTapped(int pageno) {
    }

    public void onDoubleTapped(int pageno, float x, float y) {
    }

    public void onLongPressed(int pageno, float x, float y) {
    }
}
