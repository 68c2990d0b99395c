/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

/** A JavaScript array handed to native code. */
public interface ReadableArray {
    int size();

    String getString(int index);

    boolean getBoolean(int index);

    ReadableMap getMap(int index);
}
