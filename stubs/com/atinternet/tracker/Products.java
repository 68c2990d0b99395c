/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.List;

public class Products {
    private final List<Product> products;

    Products(List<Product> products) {
        this.products = products;
    }

    public Product add(String productId) {
        Product product = new Product(productId);
        products.add(product);
        return product;
    }
}
