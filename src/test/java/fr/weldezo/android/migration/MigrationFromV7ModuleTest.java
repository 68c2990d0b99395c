/*
 * Checks that the migration module resolves its promise with the values held in the old version's
 * shared preferences file, turned into a map for JavaScript.
 */
package fr.weldezo.android.migration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;

import fr.weldezo.android.example.ReactHost;
import fr.weldezo.android.migration.fromV7.MigrationFromV7Module;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MigrationFromV7ModuleTest {

    @Test
    public void answersWhatTheOldVersionStoredThenNothingOnceItIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactHost host = new ReactHost(activity);
        MigrationFromV7Module module = host.module("MigrationFromV7Module");
        // Called before anything is written, the promise resolves with an empty map rather than
        // rejecting.
        module.getPreferences(host.promise("empty"));
        // One value of each type is written, and commit writes synchronously so the next read sees
        // them.
        activity.getSharedPreferences("fr.weldezo.android_preferences", Context.MODE_PRIVATE).edit()
                .putString("token", "t1").putBoolean("premium", true).putInt("launches", 4).putFloat("zoom", 1.5f).commit();

        module.getPreferences(host.promise("stored"));

        assertEquals(List.of(new JavaOnlyMap()), host.dataOf("empty.resolve"));
        // The float 1.5 comes back as a double 1.5, while the int stays the integer 4.
        assertEquals(List.of(JavaOnlyMap.of("token", "t1", "premium", true, "launches", 4, "zoom", 1.5d)),
                host.dataOf("stored.resolve"));
    }
}
