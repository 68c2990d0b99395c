/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.util;

/** The frame of an infeed ad: its width and ratio name ("ratio-16-9"). */
public class MAdvertiseInfeedFrame {
    private final int width;
    private final String ratio;

    public MAdvertiseInfeedFrame(int width, String ratio) {
        this.width = width;
        this.ratio = ratio;
    }

    public int getWidth() {
        return width;
    }

    /** The height that the ratio gives for the width: "ratio-16-9" gives width * 9 / 16. */
    public int getHeight() {
        String[] parts = ratio.split("-");
        return width * Integer.parseInt(parts[2]) / Integer.parseInt(parts[1]);
    }
}
