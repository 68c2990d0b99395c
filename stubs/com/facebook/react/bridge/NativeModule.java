/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

/** A module that the host registers under getName() for JavaScript to call. */
public interface NativeModule {
    String getName();

    /** The host calls this when the React instance goes away. */
    void onCatalystInstanceDestroy();
}
