/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

public class ECommerce {
    private final Tracker tracker;

    ECommerce(Tracker tracker) {
        this.tracker = tracker;
    }

    /** Hits with a cart or an order go to this collect host. */
    public void setCollectDomain(String domain, Runnable callback, boolean sync) {
        tracker.setSalesCollectDomain(domain);
        if (callback != null) {
            callback.run();
        }
    }
}
