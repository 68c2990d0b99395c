/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.util;

/** Targeting of an ad request. */
public class MNGPreference {
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
