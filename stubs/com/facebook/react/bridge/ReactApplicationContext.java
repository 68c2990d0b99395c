/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

import android.content.Context;

/** The React instance's context, built by the host on the application context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
