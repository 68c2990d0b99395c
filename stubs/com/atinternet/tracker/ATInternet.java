/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.HashMap;
import java.util.Map;

/** The trackers of the app, by name. */
public class ATInternet {
    private static final ATInternet INSTANCE = new ATInternet();
    private final Map<String, Tracker> trackers = new HashMap<>();

    public static ATInternet getInstance() {
        return INSTANCE;
    }

    /** The tracker of that name, made on first use, configured with these values. */
    public synchronized Tracker getTracker(String name, Map<String, Object> config) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new Tracker(config);
            trackers.put(name, tracker);
        } else {
            tracker.setConfig(config);
        }
        return tracker;
    }

    public Tracker getDefaultTracker() {
        return getTracker("defaultTracker", new HashMap<>());
    }
}
