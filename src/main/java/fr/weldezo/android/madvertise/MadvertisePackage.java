/*
 * Registers with React Native one native module, MadvertiseModule, and two view managers for ad
 * and banner views; every call builds new instances for the given context.
 */
package fr.weldezo.android.madvertise;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class MadvertisePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new MadvertiseModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new MadvertiseAdViewManager(), new MadvertiseBannerViewManager());
    }

}
