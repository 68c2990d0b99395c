/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

/** Base of the project's native modules. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    @Nullable
    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    /** Values the host hands to JavaScript as the module's constants. */
    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
