/*
 * Checks that exitApp on the module both finishes the host activity and ends the process, with the
 * kill observed by pid through Robolectric's process shadow.
 */
package fr.weldezo.android.exitApp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import fr.weldezo.android.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitAppModuleTest {

    @Test
    public void exitAppFinishesTheActivityAndEndsTheProcess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactHost host = new ReactHost(activity);

        ((ExitAppModule) host.module("ExitAppModule")).exitApp();

        assertTrue(activity.isFinishing());
        // Under Robolectric the kill is recorded by ShadowProcess rather than ending the test run,
        // which is what makes this assertion possible.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
