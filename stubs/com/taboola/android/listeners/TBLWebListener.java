/* Stand-in for the Taboola SDK (an ad service, not served); see Taboola and README.md. */
package com.taboola.android.listeners;

public abstract class TBLWebListener {
    /** True lets the SDK open the item. */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }
}
