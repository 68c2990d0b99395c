/*
 * Bundles the LPWebView pieces so a React Native application can register them. When the host
 * calls createNativeModules and createViewManagers, it receives one LPWebViewModule and one
 * LPWebViewManager, created anew on each call.
 */
package fr.weldezo.android.lpwebview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LPWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new NativeModule[] {
                new LPWebViewModule(reactContext)
        });
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new LPWebViewManager());
    }

}
