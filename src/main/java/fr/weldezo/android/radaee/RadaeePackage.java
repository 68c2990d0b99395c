/*
 * Registers with React Native the RadaeeModule native module and one view manager,
 * RadaeePDFViewManager; each call creates new instances.
 */
package fr.weldezo.android.radaee;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RadaeePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RadaeeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An immutable one-element list, since this package provides only the PDF view manager.
        return Collections.<ViewManager>singletonList(

                new RadaeePDFViewManager()
        );
    }
}
