/* Stand-in for the Radaee PDF library; see Document and README.md. */
package com.radaee.pdf;

import android.content.Context;

/** The reader's process-wide settings. */
public class Global {
    public static int navigationMode = 0;
    /** Zoom past which a double tap zooms out again. */
    public static float zoomLevel = 3;
    /** Zoom added by a double tap. */
    public static float zoomStep = 1;

    public static void Init(Context context) {
    }

    public static void RemoveTmp() {
    }
}
