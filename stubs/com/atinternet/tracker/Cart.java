/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A cart and its products, sent with the screen it is set on. */
public class Cart {
    private String id;
    private final List<Product> products = new ArrayList<>();

    public Cart set(String id) {
        this.id = id;
        products.clear();
        return this;
    }

    public Products Products() {
        return new Products(products);
    }

    void writeTo(Map<String, String> hit) {
        hit.put(Tracker.CART, id);
        for (int i = 0; i < products.size(); i++) {
            products.get(i).writeTo(hit, i + 1);
        }
    }
}
