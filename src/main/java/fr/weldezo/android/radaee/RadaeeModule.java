/*
 * Native module that registers the name "RadaeeModule" with React Native and exposes no methods to
 * JavaScript.
 */
package fr.weldezo.android.radaee;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RadaeeModule extends ReactContextBaseJavaModule {
    private static final String LOG = "RadaeeModule";
    private static final String CLASS = "RadaeeModule";

    public RadaeeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return CLASS;
    }
}
