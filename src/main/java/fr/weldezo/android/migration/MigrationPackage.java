/*
 * Registers with React Native a single native module, MigrationFromV7Module, and no view managers.
 */
package fr.weldezo.android.migration;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import fr.weldezo.android.migration.fromV7.MigrationFromV7Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MigrationPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh mutable list is built on each call, holding one module bound to the given
        // context.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new MigrationFromV7Module(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Returns an immutable empty list, since this package adds no native views.
        return Collections.emptyList();
    }
}
