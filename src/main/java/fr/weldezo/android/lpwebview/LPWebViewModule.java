/*
 * Registers a native module named LPWebViewModule with the React Native bridge; it declares no
 * methods that JavaScript can call.
 */
package fr.weldezo.android.lpwebview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class LPWebViewModule extends ReactContextBaseJavaModule {
    private static final String CLASS = "LPWebViewModule";
    public LPWebViewModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return CLASS;
    }


}
