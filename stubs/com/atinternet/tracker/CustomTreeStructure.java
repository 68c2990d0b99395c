/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.Map;

/** The page's one to three categories, sent as "1-2-3". */
public class CustomTreeStructure {
    private final Map<String, String> params;

    CustomTreeStructure(Map<String, String> params, int category1) {
        this.params = params;
        params.put(Tracker.CATEGORIES, String.valueOf(category1));
    }

    public CustomTreeStructure setCategory2(int category2) {
        params.put(Tracker.CATEGORIES, params.get(Tracker.CATEGORIES) + "-" + category2);
        return this;
    }

    public CustomTreeStructure setCategory3(int category3) {
        return setCategory2(category3);
    }
}
