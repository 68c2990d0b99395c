/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

import java.util.HashMap;

/** A JavaScript object handed to native code. */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
