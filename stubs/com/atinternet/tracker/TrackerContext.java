/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

/** What every later hit carries: the level 2 site. */
public class TrackerContext {
    private final Tracker tracker;

    TrackerContext(Tracker tracker) {
        this.tracker = tracker;
    }

    public void setLevel2(int level2) {
        tracker.setLevel2(level2);
    }
}
