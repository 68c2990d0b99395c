/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visitor's consent: opted out, no hit is sent; exempt, a hit keeps only the site and the
 * parameters of the include buffer ("stc/a/b" keeps that path of the custom objects).
 */
public class Privacy {
    public enum VisitorMode {
        OptIn, OptOut, Exempt
    }

    private static VisitorMode visitorMode = VisitorMode.OptIn;
    private static final Map<VisitorMode, Set<String>> includeBuffers = new EnumMap<>(VisitorMode.class);

    public static void setVisitorOptOut() {
        visitorMode = VisitorMode.OptOut;
    }

    public static void setVisitorOptIn() {
        visitorMode = VisitorMode.OptIn;
    }

    public static void setVisitorMode(VisitorMode mode) {
        visitorMode = mode;
    }

    static VisitorMode getVisitorMode() {
        return visitorMode;
    }

    public static void extendIncludeBuffer(VisitorMode mode, String... keys) {
        includeBuffers.computeIfAbsent(mode, m -> new HashSet<>()).addAll(Arrays.asList(keys));
    }

    static Map<String, String> filter(Map<String, String> params) {
        if (visitorMode != VisitorMode.Exempt) {
            return params;
        }
        Set<String> include = includeBuffers.getOrDefault(VisitorMode.Exempt, new HashSet<>());
        Map<String, String> kept = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().equals(Tracker.SITE) || include.contains(param.getKey())) {
                kept.put(param.getKey(), param.getValue());
            } else if (param.getKey().equals(Tracker.CUSTOM_OBJECTS)) {
                try {
                    JSONObject objects = keep(new JSONObject(param.getValue()), Tracker.CUSTOM_OBJECTS, include);
                    if (objects.length() > 0) {
                        kept.put(param.getKey(), objects.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return kept;
    }

    private static JSONObject keep(JSONObject json, String path, Set<String> include) throws JSONException {
        JSONObject kept = new JSONObject();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String keyPath = path + "/" + key;
            if (include.contains(keyPath)) {
                kept.put(key, json.get(key));
            } else if (json.get(key) instanceof JSONObject) {
                JSONObject inner = keep(json.getJSONObject(key), keyPath, include);
                if (inner.length() > 0) {
                    kept.put(key, inner);
                }
            }
        }
        return kept;
    }
}
