/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.listener;

import android.view.View;

import com.mngads.util.MNGFrame;

public interface MNGBannerListener {
    void bannerDidLoad(View bannerView, int totalNumber);

    void bannerDidFail(Exception error);

    void bannerResize(MNGFrame frame);
}
