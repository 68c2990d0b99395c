/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.listener;

import android.view.View;

public interface MNGInfeedListener {
    void infeedDidLoad(View infeedView, int totalNumber);

    void infeedDidFail(Exception error);
}
