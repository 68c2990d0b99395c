/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.util;

/** Targeting of an ad request; the placeholder ads of this stand-in are not targeted. */
public class MNGPreference {
    public void setKeyword(String keyword) {
    }
}
