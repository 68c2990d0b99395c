/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

/** Orders, sent with the next hit. */
public class Orders {
    private final Tracker tracker;

    Orders(Tracker tracker) {
        this.tracker = tracker;
    }

    public Order add(String orderId, double turnover) {
        tracker.pendingOrder.clear();
        tracker.pendingOrder.put(Tracker.ORDER, orderId);
        tracker.pendingOrder.put(Tracker.TURNOVER, String.valueOf(turnover));
        return new Order(tracker);
    }
}
