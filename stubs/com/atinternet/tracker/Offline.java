/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

/** The hits kept because they could not be sent. */
public class Offline {
    private final Tracker tracker;

    Offline(Tracker tracker) {
        this.tracker = tracker;
    }

    public void dispatch() {
        tracker.dispatchStored();
    }
}
