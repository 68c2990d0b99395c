/*
 * Builds the module's constants: the package name, the version name and code from the package
 * manager, and a debuggable flag. React Native reads them through getConstants.
 */
package fr.weldezo.android.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's configuration to javascript as the module's constants.
 */
public class ConfigModule extends ReactContextBaseJavaModule {
  private static final String CLASS = "ConfigModule";

  public ConfigModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return CLASS;
  }

  @Override
  public Map<String, Object> getConstants() {
    ReactApplicationContext context = getReactApplicationContext();
    Map<String, Object> constants = new HashMap<>();
    constants.put("packageName", context.getPackageName());
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      constants.put("versionName", packageInfo.versionName);
      constants.put("versionCode", packageInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Masking the application flags with FLAG_DEBUGGABLE gives true for any nonzero result.
    constants.put("debuggable", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    return constants;
  }
}
