/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

import tv.teads.sdk.renderer.InReadAdView;

public interface InReadAdListener {
    void onAdReceived(InReadAdView ad, AdRatio adRatio);

    void onAdRatioUpdate(AdRatio adRatio);

    void adOpportunityTrackerView(AdOpportunityTrackerView trackerView);

    void onAdImpression();

    void onAdError(int code, String description);

    void onFailToReceiveAd(String failReason);

    void onAdClicked();

    void onAdExpandedToFullscreen();

    void onAdCollapsedFromFullscreen();

    void onAdClosed();
}
