/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

/** The visitor sent with every hit until unset: a numeric or text id, and a category. */
public class IdentifiedVisitor {
    private final Tracker tracker;

    IdentifiedVisitor(Tracker tracker) {
        this.tracker = tracker;
    }

    public void set(int visitorId) {
        unset();
        tracker.visitor.put(Tracker.NUMERIC_VISITOR, String.valueOf(visitorId));
    }

    public void set(int visitorId, int visitorCategory) {
        set(visitorId);
        tracker.visitor.put(Tracker.VISITOR_CATEGORY, String.valueOf(visitorCategory));
    }

    public void set(String visitorId) {
        unset();
        if (visitorId != null) {
            tracker.visitor.put(Tracker.TEXT_VISITOR, visitorId);
        }
    }

    public void set(String visitorId, int visitorCategory) {
        set(visitorId);
        tracker.visitor.put(Tracker.VISITOR_CATEGORY, String.valueOf(visitorCategory));
    }

    public void unset() {
        tracker.visitor.clear();
    }
}
