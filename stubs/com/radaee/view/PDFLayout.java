/* Stand-in for the Radaee PDF library; see Document and README.md. */
package com.radaee.view;

/** The layout of the reader's pages: its zoom. */
public class PDFLayout {
    private float zoom = 1;

    public float vGetZoom() {
        return zoom;
    }

    /** The document position under a point of the view. */
    public int[] vGetPos(int x, int y) {
        return new int[] {x, y};
    }

    public void vZoomSet(int x, int y, int[] pos, float zoom) {
        this.zoom = zoom;
    }
}
