/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.Map;

public class CustomVars {
    private final Map<String, String> params;

    CustomVars(Map<String, String> params) {
        this.params = params;
    }

    public void add(int index, String value, CustomVar.CustomVarType type) {
        params.put(Tracker.CUSTOM_VAR + index, value);
    }
}
