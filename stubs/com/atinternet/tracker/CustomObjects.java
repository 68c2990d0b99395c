/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Custom objects, sent as one JSON object with the next hit. */
public class CustomObjects {
    private final Tracker tracker;

    CustomObjects(Tracker tracker) {
        this.tracker = tracker;
    }

    public void add(Map<String, Object> customObject) {
        try {
            for (Map.Entry<String, Object> entry : customObject.entrySet()) {
                tracker.pendingCustomObjects.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
