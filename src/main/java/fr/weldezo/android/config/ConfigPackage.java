/*
 * Registers a React Native package that adds one native module, a ConfigModule built with the
 * application context, and no view managers, so the React side can read config values through that
 * module.
 */
package fr.weldezo.android.config;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class used to expose config information to javascript
 */
public class ConfigPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new ConfigModule(reactContext));
  }
}
