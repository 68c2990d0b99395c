/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

/** Marks an interface whose calls go to JavaScript (see ReactContext.getJSModule). */
public interface JavaScriptModule {
}
