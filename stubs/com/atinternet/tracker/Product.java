/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.Map;

/** A product: pdt<n> = category1::category2::id, its quantity and unit price. */
public class Product {
    private final String id;
    private String category1 = "", category2 = "";
    private int quantity;
    private double unitPriceTaxIncluded;

    Product(String id) {
        this.id = id;
    }

    public Product setCategory1(String category1) {
        this.category1 = category1;
        return this;
    }

    public Product setCategory2(String category2) {
        this.category2 = category2;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public Product setUnitPriceTaxIncluded(double unitPriceTaxIncluded) {
        this.unitPriceTaxIncluded = unitPriceTaxIncluded;
        return this;
    }

    void writeTo(Map<String, String> hit, int index) {
        hit.put(Tracker.PRODUCT + index, category1 + "::" + category2 + "::" + id);
        hit.put(Tracker.QUANTITY + index, String.valueOf(quantity));
        hit.put(Tracker.UNIT_PRICE + index, String.valueOf(unitPriceTaxIncluded));
    }
}
