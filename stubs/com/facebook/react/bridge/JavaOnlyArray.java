/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The one array of this stand-in, held in Java. */
public class JavaOnlyArray implements ReadableArray {
    /**
     * Only the list that of() was given is held, with four getters; React Native's JavaOnlyArray
     * also has push methods and more typed getters.
     */
    private final List<Object> backingList;

    private JavaOnlyArray(Object... values) {
        backingList = new ArrayList<>(Arrays.asList(values));
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(values);
    }

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public String getString(int index) {
        return (String) backingList.get(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) backingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) backingList.get(index);
    }

    @Override
    public String toString() {
        return backingList.toString();
    }
}
