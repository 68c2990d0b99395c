/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

public class Order {
    private final Tracker tracker;

    Order(Tracker tracker) {
        this.tracker = tracker;
    }

    public Order setStatus(int status) {
        tracker.pendingOrder.put(Tracker.STATUS, String.valueOf(status));
        return this;
    }

    public Order setPaymentMethod(int paymentMethod) {
        tracker.pendingOrder.put(Tracker.PAYMENT, String.valueOf(paymentMethod));
        return this;
    }

    public OrderAmount Amount() {
        return new OrderAmount(tracker);
    }
}
