/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

/** A JavaScript function handed to a module call. */
public interface Callback {
    void invoke(Object... args);
}
