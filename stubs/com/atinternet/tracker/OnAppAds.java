/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

/** Publisher ads or self-promotions. */
public class OnAppAds {
    private final Tracker tracker;
    private final boolean selfPromotion;

    OnAppAds(Tracker tracker, boolean selfPromotion) {
        this.tracker = tracker;
        this.selfPromotion = selfPromotion;
    }

    public OnAppAd add(String identifier) {
        return new OnAppAd(tracker, selfPromotion, identifier);
    }

    public OnAppAd add(int identifier) {
        return add(String.valueOf(identifier));
    }
}
