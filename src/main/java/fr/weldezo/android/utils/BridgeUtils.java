package fr.weldezo.android.utils;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Sends the views' events to JavaScript and describes them to React Native.
 */
public abstract class BridgeUtils {

    /**
     * Sends the event for the view's id (its React tag); params may be null.
     */
    public static void sendEventToJavascript(View view, ReactContext context, String eventName, @Nullable Map<String, ?> params) {
        // The view's id must be its React tag, or the event is delivered for another view. Null
        // params send null data, not an empty map.
        context.getJSModule(RCTEventEmitter.class)
                .receiveEvent(view.getId(), eventName, params == null ? null : toWritableMap(params));
    }

    /**
     * Strings, numbers and booleans keep their type, nested maps stay maps, anything else is sent
     * as its text.
     */
    private static WritableMap toWritableMap(Map<String, ?> params) {
        WritableMap map = Arguments.createMap();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value is kept as an explicit null, not dropped.
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Map) {
                // Nested maps are converted the same way at every depth.
                map.putMap(key, toWritableMap((Map<String, ?>) value));
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * The bubbling-event constants React Native expects: each name registered under itself.
     */
    public static Map<String, Object> getEventMap(List<String> eventNames) {
        // A name listed twice ends up as a single entry.
        Map<String, Object> events = new HashMap<>();
        for (String eventName : eventNames) {
            // The bubbled name equals the event name, e.g. "onA" gives {phasedRegistrationNames:
            // {bubbled: "onA"}}.
            events.put(eventName, MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", eventName)));
        }
        return events;
    }
}
