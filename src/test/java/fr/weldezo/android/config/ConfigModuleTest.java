/*
 * Checks that the constants the config module exposes describe the running app: its package name,
 * the version name and code the package manager reports for it, and a debuggable flag of false.
 */
package fr.weldezo.android.config;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.PackageInfo;

import fr.weldezo.android.example.ReactHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigModuleTest {

    @Test
    public void constantsAreTheAppsOwn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactHost host = new ReactHost(activity);
        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

        Map<String, Object> constants = ((ConfigModule) host.module("ConfigModule")).getConstants();

        // Map equality compares size and every entry, so any extra or missing constant fails the
        // test as well as a wrong value.
        assertEquals(Map.of("packageName", "fr.weldezo.android", "versionName", packageInfo.versionName,
                "versionCode", packageInfo.versionCode, "debuggable", false), constants);
    }
}
