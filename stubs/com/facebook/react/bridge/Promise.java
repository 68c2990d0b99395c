/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

/** The JavaScript promise of one module call. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
