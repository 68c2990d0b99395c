/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/** A screen view: its page, categories, custom vars, campaign, search and cart. */
public abstract class AbstractScreen {
    final Tracker tracker;
    final Map<String, String> params = new LinkedHashMap<>();
    private InternalSearch search;
    private Cart cart;

    AbstractScreen(Tracker tracker, String name) {
        this.tracker = tracker;
        if (name != null) {
            params.put(Tracker.PAGE, name);
        }
    }

    public CustomTreeStructure CustomTreeStructure(int category1) {
        return new CustomTreeStructure(params, category1);
    }

    public CustomVars CustomVars() {
        return new CustomVars(params);
    }

    public void Campaign(String campaignId) {
        params.put(Tracker.CAMPAIGN, campaignId);
    }

    public InternalSearch InternalSearch(String keywords, int resultScreenNumber) {
        search = new InternalSearch(keywords, resultScreenNumber);
        return search;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public void sendView() {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (search != null) {
            search.writeTo(hit);
        }
        if (cart != null) {
            cart.writeTo(hit);
        }
        tracker.send(hit);
    }
}
