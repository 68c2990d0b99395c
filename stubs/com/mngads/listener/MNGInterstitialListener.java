/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.listener;

public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception error);

    void interstitialDisappear();

    void interstitialDidShown();
}
