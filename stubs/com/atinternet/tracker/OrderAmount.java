/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

public class OrderAmount {
    private final Tracker tracker;

    OrderAmount(Tracker tracker) {
        this.tracker = tracker;
    }

    public void set(double amountTaxFree, double amountTaxIncluded, double taxAmount) {
        tracker.pendingOrder.put(Tracker.AMOUNT_TAX_FREE, String.valueOf(amountTaxFree));
        tracker.pendingOrder.put(Tracker.AMOUNT_TAX_INCLUDED, String.valueOf(amountTaxIncluded));
        tracker.pendingOrder.put(Tracker.TAX, String.valueOf(taxAmount));
    }
}
