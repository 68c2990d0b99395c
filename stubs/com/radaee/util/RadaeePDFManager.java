/* Stand-in for the Radaee PDF library; see Document and README.md. */
package com.radaee.util;

import android.content.Context;

/** The reader's licence and look. */
public class RadaeePDFManager {
    /** The licence server cannot be had here: activation always refuses. */
    public boolean activateLicense(Context context, int licenseType, String company, String email, String key) {
        return false;
    }

    public void setReaderViewMode(int mode) {
    }

    public void setReaderBGColor(int color) {
    }

    public void setThumbnailBGColor(int color) {
    }

    public void toggleToolbar(boolean show) {
    }
}
