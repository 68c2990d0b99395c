/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Context of a React instance: the activity in front, as the host sets it on resume, and the
 * JavaScript modules, whose calls go to what the host installed (React Native's CatalystInstance).
 */
public class ReactContext extends ContextWrapper {
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private InvocationHandler jsModuleHandler;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the host when an activity comes to the front. */
    public void onHostResume(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Called by the host: every call made on a JavaScript module is handed to this handler. */
    public void setJSModuleHandler(InvocationHandler handler) {
        jsModuleHandler = handler;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsModuleHandler == null) {
            throw new IllegalStateException("No JavaScript side is installed");
        }
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, jsModuleHandler);
    }
}
