/*
 * Exercises the Madvertise module's interstitial call and its in-feed and banner views. It reads
 * outcomes from the ordered list of names the host has received, in which a promise shows up as
 * its label followed by .resolve or .reject. This lets one list check both the events sent and
 * when each promise settles. A view counts as showing an ad when its last child is a TextView
 * reading "Ad".
 */
package fr.weldezo.android.madvertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;

import fr.weldezo.android.example.ReactHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MadvertiseTest {
    private ReactHost host;
    /**
     * Taken from the host in start, so each test gets a module bound to a fresh activity.
     */
    private MadvertiseModule module;

    @Before
    public void start() {
        host = new ReactHost(Robolectric.buildActivity(Activity.class).setup().get());
        module = host.module("MadvertiseModule");
    }

    /**
     * Copies each received name in arrival order; duplicates are kept, so two loads give two
     * onSuccess entries.
     */
    private List<String> names() {
        String[] names = new String[host.received.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = host.received.get(i).name;
        }
        return Arrays.asList(names);
    }

    /**
     * Counts every ad child, so a reload that added a second ad instead of replacing the first
     * would be caught.
     */
    private static int ads(ViewGroup view) {
        int ads = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView && ((TextView) view.getChildAt(i)).getText().toString().equals("Ad")) {
                ads++;
            }
        }
        return ads;
    }

    /**
     * With no children the index is -1, getChildAt returns null and the instanceof check makes the
     * result false.
     */
    private static boolean showsAnAd(ViewGroup view) {
        return view.getChildAt(view.getChildCount() - 1) instanceof TextView
                && ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString().equals("Ad");
    }

    @Test
    public void anInterstitialIsShownAndThePromiseResolvesWhenItIsDismissed() {
        // 3000 is the timeout here, long enough for the load, and the promise stays pending while
        // the dialog is shown.
        module.displayInterstitial("4040", 3000, "home", "news", true, host.promise("interstitial"));
        host.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The load reports onSuccess, and nothing has settled the promise yet.
        assertEquals(Arrays.asList("onSuccess"), names());

        dialog.dismiss();
        host.idle();
        // Dismissing the dialog resolves the promise after the success event.
        assertEquals(Arrays.asList("onSuccess", "interstitial.resolve"), names());
    }

    @Test
    public void anInterstitialLoadedAfterTheTimeoutIsNotShown() throws InterruptedException {
        // A timeout of 1 with a real 200 ms sleep lets the timer expire first, so success is
        // followed by onTimeout, the promise resolves and no dialog is ever shown.
        module.displayInterstitial("4040", 1, "home", null, true, host.promise("interstitial"));
        Thread.sleep(200);
        host.idle();

        assertEquals(Arrays.asList("onSuccess", "onTimeout", "interstitial.resolve"), names());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInterstitialThatFailsToLoadSendsTheErrorAndResolves() {
        // With an empty third argument the load fails; the promise still resolves rather than
        // rejects.
        module.displayInterstitial("4040", 3000, "", "news", false, host.promise("interstitial"));
        host.idle();

        assertEquals(Arrays.asList("onFailure", "interstitial.resolve"), names());
        // The failure event's map carries a single key, onFailure.
        assertEquals(Collections.singleton("onFailure"), ((JavaOnlyMap) host.dataOf("onFailure").get(0)).toHashMap().keySet());
    }

    @Test
    public void aFailedInitialisationOrNoActivityRejectsThePromise() {
        // An empty application id fails initialisation and rejects; onHostResume(null) then clears
        // the current activity, so the next call rejects as well.
        module.displayInterstitial("", 3000, "home", "news", true, host.promise("interstitial"));
        host.idle();
        host.reactContext.onHostResume(null);
        module.displayInterstitial("4040", 3000, "home", "news", true, host.promise("no activity"));
        host.idle();

        assertEquals(Arrays.asList("interstitial.reject", "no activity.reject"), names());
    }

    @Test
    public void theInfeedViewLoadsItsAdOnceItsPropsAreSetAndReleasesItWhenDropped() {
        // A null keyword is accepted; once all props are set the ad loads and shows.
        ViewGroup view = host.createView("MadvertiseAdView", JavaOnlyMap.of("applicationId", "4040", "placementId", "feed", "keyword", null));
        host.idle();

        assertTrue(showsAnAd(view));
        assertEquals(Arrays.asList("onSuccess"), names());

        // Dropping the view releases the ad, so the ad is no longer its last child.
        host.dropView("MadvertiseAdView", view);
        assertFalse(showsAnAd(view));
    }

    @Test
    public void theInfeedViewReloadsWhenAttachedAgain() {
        ViewGroup view = host.createView("MadvertiseAdView", JavaOnlyMap.of("applicationId", "4040", "placementId", "feed", "keyword", "kw"));
        host.idle();
        ViewGroup parent = (ViewGroup) view.getParent();

        // Detaching removes the ad, and reattaching loads a fresh one, giving a second onSuccess.
        parent.removeView(view);
        assertFalse(showsAnAd(view));
        parent.addView(view);
        host.idle();

        assertTrue(showsAnAd(view));
        assertEquals(Arrays.asList("onSuccess", "onSuccess"), names());
    }

    @Test
    public void theInfeedViewLoadsAgainInPlaceWhenOneIdOrTheKeywordChanges() {
        ViewGroup view = host.createView("MadvertiseAdView", JavaOnlyMap.of("applicationId", "4040", "placementId", "feed", "keyword", "kw"));
        host.idle();

        // Changing the placement and then the keyword each reloads, yet only one ad child remains.
        host.setProps("MadvertiseAdView", view, JavaOnlyMap.of("placementId", "home"));
        host.idle();
        host.setProps("MadvertiseAdView", view, JavaOnlyMap.of("keyword", "sport"));
        host.idle();

        assertEquals(Arrays.asList("onSuccess", "onSuccess", "onSuccess"), names());
        assertEquals(1, ads(view));
    }

    @Test
    public void theBannerViewLoadsAgainInPlaceWhenOnlyTheApplicationIdChanges() {
        ViewGroup banner = host.createView("MadvertiseBannerView", JavaOnlyMap.of("applicationId", "4040", "placementId", "top", "keyword", "kw"));
        host.idle();

        // For the banner, a change to the application id alone also reloads in place.
        host.setProps("MadvertiseBannerView", banner, JavaOnlyMap.of("applicationId", "5050"));
        host.idle();

        assertEquals(Arrays.asList("onSuccess", "onSuccess"), names());
        assertEquals(1, ads(banner));
    }

    @Test
    public void theBannerViewLoadsItsAdOrReportsTheFailure() {
        ViewGroup banner = host.createView("MadvertiseBannerView", JavaOnlyMap.of("applicationId", "4040", "placementId", "top", "keyword", "kw"));
        // A second banner with an empty placement fails; both load in the same idle and their
        // events keep creation order.
        host.createView("MadvertiseBannerView", JavaOnlyMap.of("applicationId", "4040", "placementId", "", "keyword", "kw"));
        host.idle();

        assertTrue(showsAnAd(banner));
        assertEquals(Arrays.asList("onSuccess", "onFailure"), names());
    }
}
