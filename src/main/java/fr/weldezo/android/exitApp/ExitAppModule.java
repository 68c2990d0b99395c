package fr.weldezo.android.exitApp;

import android.app.Activity;
import android.os.Process;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets javascript close the app.
 */
public class ExitAppModule extends ReactContextBaseJavaModule {
    private static final String CLASS = "ExitAppModule";

    public ExitAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return CLASS;
    }

    /**
     * Finishes the current activity's task, when there is one, then ends the app's process.
     */
    @ReactMethod
    public void exitApp() {
        Activity activity = getCurrentActivity();
        // With no current activity, no task is finished, but the process is still killed.
        if (activity != null) {
            activity.finishAndRemoveTask();
        }
        // Runs after finishAndRemoveTask, so the task is removed before the process ends.
        Process.killProcess(Process.myPid());
    }
}
