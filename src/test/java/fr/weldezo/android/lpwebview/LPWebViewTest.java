/*
 * Drives the LPWebView component through the ReactHost harness and checks what it does with its
 * props, commands and WebView callbacks. Each test creates the view from a props map and lets the
 * main looper run. It then reaches the wrapped WebView as the view's first child, and its
 * Robolectric shadow, to fire client callbacks, read what was loaded or evaluated and fetch
 * registered JavaScript interfaces. Events the view sends to JavaScript are read back by name from
 * the host. The tests cover loading, navigation vetoes, the injected-script queue, fullscreen
 * video, the Teads in-read ad, the Taboola feed and teardown.
 */
package fr.weldezo.android.lpwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.taboola.android.tblweb.TBLWebUnit;

import fr.weldezo.android.example.ReactHost;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import tv.teads.sdk.renderer.InReadAdView;
import tv.teads.webviewhelper.SyncAdWebView;

@RunWith(RobolectricTestRunner.class)
public class LPWebViewTest {
    /**
     * Shared source: inline HTML holding an element whose id matches the '#ad' selector the Teads
     * tests pass.
     */
    private static final JavaOnlyMap ARTICLE = JavaOnlyMap.of("html", "<p>Article</p><div id='ad'></div>");
    /**
     * Rebuilt before each test by start, so events recorded in one test never leak into another.
     */
    private ReactHost host;

    @Before
    public void start() {
        host = new ReactHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Props come as alternating keys and values; idling afterwards runs whatever the view posted
     * to the main looper, so callers get it fully set up.
     */
    private LPWebView create(Object... props) {
        LPWebView view = host.createView("LPWebView", JavaOnlyMap.of(props));
        host.idle();
        return view;
    }

    /**
     * Assumes the WebView stays at index 0 even after an ad view is added, which the Teads test
     * relies on when it measures the width.
     */
    private static WebView webView(LPWebView view) {
        return (WebView) view.getChildAt(0);
    }

    private static ShadowWebView shadow(LPWebView view) {
        return shadowOf(webView(view));
    }

    /**
     * Looks at direct children only; with View.class it returns every child, which the failing-ad
     * test uses to prove nothing but the WebView remains.
     */
    private static List<View> children(ViewGroup group, Class<?> type) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(group.getChildAt(i));
            }
        }
        return found;
    }

    /** The page reports the ad slot to the Teads helper, as its script would. */
    private void pageReportsTheSlot(LPWebView view) {
        ((SyncAdWebView) shadow(view).getJavascriptInterface("TeadsHelper")).onSlotReady(120);
        // Idle so any work the slot report posts to the main looper has run before the caller
        // inspects the children.
        host.idle();
    }

    @Test
    public void anArticleLoadsAndItsPageSendsItsEvents() {
        // The accented letter, percent sign and hash are characters a plain data URL would need
        // escaped, so this HTML shows the page survives the trip intact.
        String html = "<p>Article à 100% #1</p><div id='ad'></div>";
        LPWebView view = create("source", JavaOnlyMap.of("html", html), "fontSizePercentage", 130, "javaScriptEnabled", true, "autoplayVideo", true);
        WebView web = webView(view);
        WebViewClient client = shadow(view).getWebViewClient();
        WebChromeClient chrome = shadow(view).getWebChromeClient();

        // Only one almost-finished event is expected across progress 79, 80 and 100, so repeated
        // progress reports must not send it twice.
        client.onPageStarted(web, "about:blank", null);
        chrome.onProgressChanged(web, 79);
        chrome.onProgressChanged(web, 80);
        chrome.onProgressChanged(web, 100);
        client.onPageFinished(web, "about:blank");
        // Scrolling down to 120 and then up to 40 gives one event of each direction, each with the
        // new offsets and a height of 0 here.
        web.scrollTo(0, 120);
        // The share message posted next through the LPWebView interface must arrive as onLPMessage
        // with its JSON parsed into a map.
        web.scrollTo(0, 40);
        ((LPWebView) shadow(view).getJavascriptInterface("LPWebView")).postMessage("{\"type\":\"share\",\"data\":\"https://example.org/a\"}");

        // The page goes through loadData with base64 encoding; decoding the recorded data as UTF-8
        // must give back the exact HTML.
        assertEquals("base64", shadow(view).getLastLoadData().encoding);
        assertEquals(html, new String(Base64.decode(shadow(view).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // fontSizePercentage becomes the WebView's text zoom, so 130 in gives 130 out.
        assertEquals(130, web.getSettings().getTextZoom());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(1, host.dataOf("onLPLoadingStart").size());
        assertEquals(1, host.dataOf("onLPLoadingAlmostFinished").size());
        assertEquals(List.of(JavaOnlyMap.of("url", "about:blank")), host.dataOf("onLPLoadingFinish"));
        assertEquals(List.of(JavaOnlyMap.of("x", 0, "y", 120, "height", 0)), host.dataOf("onLPScrollDown"));
        assertEquals(List.of(JavaOnlyMap.of("x", 0, "y", 40, "height", 0)), host.dataOf("onLPScrollUp"));
        assertEquals(List.of(JavaOnlyMap.of("type", "share", "data", "https://example.org/a")), host.dataOf("onLPMessage"));
    }

    @Test
    public void aUriSourceLoadsAndTheFontSizeAppliesAfterTheSource() {
        LPWebView view = create("source", JavaOnlyMap.of("uri", "https://example.org/article"));

        // The font size arrives in a later props update, after the source has loaded, and must
        // still reach the settings: 150 in, text zoom 150.
        host.setProps("LPWebView", view, JavaOnlyMap.of("fontSizePercentage", 150));

        assertEquals("https://example.org/article", shadow(view).getLastLoadedUrl());
        assertEquals(150, webView(view).getSettings().getTextZoom());
    }

    @Test
    public void aMalformedMessageSendsNothing() {
        LPWebView view = create("source", ARTICLE);

        // Truncated JSON must be dropped without sending an event or throwing into the test.
        view.postMessage("{type: ");

        assertTrue(host.dataOf("onLPMessage").isEmpty());
    }

    @Test
    public void navigationsAskJavaScriptWhichAnswersWhetherToLoad() {
        LPWebView view = create("source", ARTICLE);
        WebViewClient client = shadow(view).getWebViewClient();

        // Returning true cancels the WebView's own load; the URL is reported to JavaScript, which
        // answers later with the shouldOverrideWithResult command.
        assertTrue(client.shouldOverrideUrlLoading(webView(view), "https://example.org/kept"));
        // An answer of true keeps the navigation blocked, so the kept URL is never loaded.
        host.command("LPWebView", view, "shouldOverrideWithResult", JavaOnlyArray.of(true));
        assertNotEquals("https://example.org/kept", shadow(view).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView(view), "https://example.org/next");
        // An answer of false makes the view load the pending URL itself.
        host.command("LPWebView", view, "shouldOverrideWithResult", JavaOnlyArray.of(false));

        assertEquals("https://example.org/next", shadow(view).getLastLoadedUrl());
        // Both asked URLs are reported, in order, whatever the answer was.
        assertEquals(List.of(JavaOnlyMap.of("url", "https://example.org/kept"), JavaOnlyMap.of("url", "https://example.org/next")),
                host.dataOf("onLPShouldStartLoadWithRequest"));
    }

    @Test
    public void scriptsWaitForTheWholePageThenRunOnce() {
        LPWebView view = create("source", ARTICLE);
        WebChromeClient chrome = shadow(view).getWebChromeClient();

        host.command("LPWebView", view, "injectJavaScript", JavaOnlyArray.of("first()"));
        host.command("LPWebView", view, "injectJavaScript", JavaOnlyArray.of("second()"));
        // Scripts injected before progress reaches 100 are held, so nothing has been evaluated
        // yet.
        assertEquals(null, shadow(view).getLastEvaluatedJavascript());
        chrome.onProgressChanged(webView(view), 100);
        // The shadow records only the last evaluation; second() being last shows the held queue
        // ran through to its final entry.
        assertEquals("second()", shadow(view).getLastEvaluatedJavascript());
        // A script added after the first flush waits for the next progress report of 100 before it
        // is evaluated.
        host.command("LPWebView", view, "injectJavaScript", JavaOnlyArray.of("third()"));
        chrome.onProgressChanged(webView(view), 100);

        assertEquals("third()", shadow(view).getLastEvaluatedJavascript());
    }

    @Test
    public void pauseResumeFullscreenVideoAndALostRenderer() {
        LPWebView view = create("source", ARTICLE);
        WebChromeClient chrome = shadow(view).getWebChromeClient();
        // Commands that take no arguments must accept null in place of an array.
        host.command("LPWebView", view, "onPause", null);
        host.command("LPWebView", view, "onResume", null);
        assertTrue(shadow(view).wasOnPauseCalled());
        assertTrue(shadow(view).wasOnResumeCalled());
        // Portrait is requested first so the test can see fullscreen switch to sensor orientation
        // and hiding restore the earlier value.
        host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View video = new View(host.activity);

        // Showing fullscreen video hides the web view and attaches the custom view to the window's
        // decor view.
        chrome.onShowCustomView(video, null);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(host.activity.getWindow().getDecorView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.activity.getRequestedOrientation());
        // Hiding shows the web view again and leaves the video view GONE.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());

        ShadowWebView web = shadow(view);
        // A lost render process must destroy the WebView, even with a null detail object.
        web.getWebViewClient().onRenderProcessGone(webView(view), null);
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void oneTeadsAdIsRequestedWhenThePageIsReadyAndShownInItsSlot() {
        LPWebView view = create("source", ARTICLE, "teadsInfo",
                JavaOnlyMap.of("pid", 84242, "selector", "#ad", "pageUrl", "https://example.org/a", "debugMode", true), "isVisible", true);
        // Finishing the page makes the view evaluate a script that refers to the slot selector,
        // checked by its presence in the evaluated JavaScript.
        shadow(view).getWebViewClient().onPageFinished(webView(view), "about:blank");
        assertTrue(shadow(view).getLastEvaluatedJavascript().contains("#ad"));

        // Reporting the slot twice must still give exactly one ad view, so repeated reports do not
        // stack ads.
        pageReportsTheSlot(view);
        pageReportsTheSlot(view);

        List<View> ads = children(view, InReadAdView.class);
        assertEquals(1, ads.size());
        int width = webView(view).getMeasuredWidth();
        assertTrue(width > 0);
        // The ad height follows a 16:9 ratio of the WebView's measured width: a width of 1080
        // gives 9720 / 16f = 607.5, rounded to 608.
        assertEquals(Math.round(width * 9 / 16f), ads.get(0).getLayoutParams().height);
    }

    @Test
    public void aTeadsAdThatFailsLeavesTheSlotClean() {
        // With these settings the ad request fails, and once the slot is reported the view must be
        // left as it was.
        LPWebView view = create("source", ARTICLE, "teadsInfo",
                JavaOnlyMap.of("pid", 0, "selector", "#ad", "pageUrl", "https://example.org/a", "debugMode", false), "isVisible", true);
        shadow(view).getWebViewClient().onPageFinished(webView(view), "about:blank");

        pageReportsTheSlot(view);

        // Listing every child proves the failed ad left nothing behind but the WebView.
        assertEquals(List.of(webView(view)), children(view, View.class));
    }

    @Test
    public void theTaboolaFeedIsFetchedAndOnlyOrganicClicksReachJavaScript() {
        // With taboola true the view evaluates a script mentioning _taboola at once and registers
        // a TBLWebUnit under the TaboolaBridge name.
        LPWebView view = create("source", ARTICLE, "taboola", true, "isVisible", true);
        assertTrue(shadow(view).getLastEvaluatedJavascript().contains("_taboola"));
        TBLWebUnit feed = (TBLWebUnit) shadow(view).getJavascriptInterface("TaboolaBridge");

        // One organic click and one sponsored click, with the fourth argument as the organic flag
        // the expected events depend on.
        feed.onItemClick("feed", "1", "https://example.org/organic", true, null);
        feed.onItemClick("feed", "2", "https://ads.example.org/sponsored", false, null);
        host.idle();

        // Only the organic click becomes a deeplink message to JavaScript.
        assertEquals(List.of(JavaOnlyMap.of("type", "deeplink", "data", "https://example.org/organic")), host.dataOf("onLPMessage"));
        // Both clicks still start an activity, so the started-activity queue is drained into a
        // set, which ignores the order they came in.
        Set<String> opened = new HashSet<>();
        for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            opened.add(intent.getDataString());
        }
        assertEquals(Set.of("https://example.org/organic", "https://ads.example.org/sponsored"), opened);
    }

    @Test
    public void droppingTheViewDestroysItsWebView() {
        LPWebView view = create("source", ARTICLE);
        // The shadow is taken before the drop so the check reads the same WebView the view held.
        ShadowWebView web = shadow(view);

        host.dropView("LPWebView", view);

        assertTrue(web.wasDestroyCalled());
    }
}
