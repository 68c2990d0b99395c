/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ad (PUB-id-creation-variant-format-generalPlacement-detailedPlacement-advertiserId-url) or a
 * self-promotion (INT-id-format), sent as an impression or a touch.
 */
public class OnAppAd {
    private final Tracker tracker;
    private final boolean selfPromotion;
    private final String identifier;
    private String creation = "", variant = "", format = "", generalPlacement = "", detailedPlacement = "", advertiserId = "", url = "";

    OnAppAd(Tracker tracker, boolean selfPromotion, String identifier) {
        this.tracker = tracker;
        this.selfPromotion = selfPromotion;
        this.identifier = identifier;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public OnAppAd setCreation(String creation) {
        this.creation = orEmpty(creation);
        return this;
    }

    public OnAppAd setVariant(String variant) {
        this.variant = orEmpty(variant);
        return this;
    }

    public OnAppAd setFormat(String format) {
        this.format = orEmpty(format);
        return this;
    }

    public OnAppAd setGeneralPlacement(String generalPlacement) {
        this.generalPlacement = orEmpty(generalPlacement);
        return this;
    }

    public OnAppAd setDetailedPlacement(String detailedPlacement) {
        this.detailedPlacement = orEmpty(detailedPlacement);
        return this;
    }

    public OnAppAd setAdvertiserId(String advertiserId) {
        this.advertiserId = orEmpty(advertiserId);
        return this;
    }

    public OnAppAd setUrl(String url) {
        this.url = orEmpty(url);
        return this;
    }

    private void send(String param) {
        String value = selfPromotion
                ? "INT-" + identifier + "-" + format
                : String.join("-", "PUB", orEmpty(identifier), creation, variant, format, generalPlacement, detailedPlacement, advertiserId, url);
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put(param, value);
        tracker.send(hit);
    }

    public void sendImpression() {
        send(Tracker.AD_IMPRESSION);
    }

    public void sendTouch() {
        send(Tracker.AD_TOUCH);
    }
}
