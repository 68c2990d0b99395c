/*
 * Starts a ReactHost in a Robolectric activity and checks what the bridge sees. It checks the
 * module and view-manager names in package order, how BridgeUtils.sendEventToJavascript types each
 * event value, and the shape of the map getEventMap builds.
 */
package fr.weldezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import fr.weldezo.android.example.ReactHost;
import fr.weldezo.android.utils.BridgeUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    @Test
    public void theSevenPackagesRegisterUnderTheNamesJavaScriptUses() {
        ReactHost host = new ReactHost(Robolectric.buildActivity(Activity.class).setup().get());

        // The host keeps registrations in LinkedHashMaps, so comparing the key lists checks both
        // the names and the order in which packages() lists the packages.
        assertEquals(Arrays.asList("ConfigModule", "ExitAppModule", "MigrationFromV7Module", "XitiModule", "RadaeeModule",
                "LPWebViewModule", "MadvertiseModule"),
                Arrays.asList(host.modules.keySet().toArray()));
        assertEquals(Arrays.asList("RadaeePDFView", "LPWebView", "MadvertiseAdView", "MadvertiseBannerView"),
                Arrays.asList(host.viewManagers.keySet().toArray()));
    }

    @Test
    public void eventsReachJavaScriptForTheViewTagWithTheirValuesTyped() {
        ReactHost host = new ReactHost(Robolectric.buildActivity(Activity.class).setup().get());
        View view = new View(host.activity);
        // The view id is the tag that receiveEvent carries to JavaScript.
        view.setId(7);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("text", "a");
        params.put("count", 3);
        // A float is a Number but not an Integer, so it arrives as the double 1.5. The
        // StringBuilder falls to the text branch, and the null value becomes putNull.
        params.put("ratio", 1.5f);
        params.put("on", true);
        params.put("nested", Map.of("k", "v"));
        params.put("other", new StringBuilder("as text"));
        params.put("none", null);

        BridgeUtils.sendEventToJavascript(view, host.reactContext, "onThing", params);
        BridgeUtils.sendEventToJavascript(view, host.reactContext, "onEmpty", null);

        ReadableMap sent = (ReadableMap) host.dataOf("onThing").get(0);
        assertEquals(JavaOnlyMap.of("text", "a", "count", 3, "ratio", 1.5d, "on", true,
                "nested", JavaOnlyMap.of("k", "v"), "other", "as text", "none", null), sent);
        // Null params send null data rather than an empty map, and dataOf keeps that null in its
        // list.
        assertNull(host.dataOf("onEmpty").get(0));
    }

    @Test
    public void eachEventNameIsItsOwnBubblingRegistrationName() {
        Map<String, Object> events = BridgeUtils.getEventMap(Arrays.asList("onA", "onB"));

        // Each name maps to itself under bubbled. A size of 2 shows that no extra entries are
        // added.
        assertEquals(Map.of("phasedRegistrationNames", Map.of("bubbled", "onB")), events.get("onB"));
        assertEquals(2, events.size());
    }
}
