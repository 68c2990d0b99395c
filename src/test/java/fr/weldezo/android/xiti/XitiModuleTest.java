/*
 * Tests the Xiti tracking module against two local HTTPS MockWebServer instances, one for regular
 * hits and one for sales hits, reading each hit back as its query parameters. Before each test the
 * Android id is set and consent starts at OPTIN. Setup has to come before tagging: it points the
 * tracker's log and sales domains at the two servers by host:port and passes two callbacks
 * recorded under sku and error. The tests check which parameters each tag method sends and what
 * the consent modes strip. They also cover the purchase flow, the on-screen debugger and the
 * visitor id promise.
 */
package fr.weldezo.android.xiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import fr.weldezo.android.example.ReactHost;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XitiModuleTest {
    /**
     * Receives page, click, search, campaign and promotion hits, and the stored hit resent after a
     * failure.
     */
    private MockWebServer collect;
    /**
     * Receives only the cart and order hits; the purchase test also checks that collect got none
     * of them.
     */
    private MockWebServer sales;
    private ReactHost host;
    private XitiModule module;

    @Before
    public void start() throws Exception {
        collect = ReactHost.httpsServer();
        sales = ReactHost.httpsServer();
        host = new ReactHost(Robolectric.buildActivity(Activity.class).setup().get());
        // This Android id is what comes back as idclient in hits and from getXtidc.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        module = host.module("XitiModule");
        // OPTIN is set before any tag so hits carry every parameter; the exempt test switches mode
        // later.
        module.setConsentMode("OPTIN");
    }

    @After
    public void stop() throws IOException {
        // Shutting both servers after each test frees their ports for the next one.
        collect.shutdown();
        sales.shutdown();
    }

    /**
     * host:port without a scheme, the form the setup keys take here.
     */
    private static String address(MockWebServer server) {
        return server.getHostName() + ":" + server.getPort();
    }

    /**
     * The same two callbacks are passed on every call, so their recorded counts tally how many
     * setups answered.
     */
    private void setup(String site) {
        module.setup(JavaOnlyMap.of("ATTagInfoSiteId", site, "ATTagInfoLog", address(collect), "ATSalesCollectDomain", address(sales)),
                host.callback("sku"), host.callback("error"));
    }

    private static Map<String, String> hit(MockWebServer server) throws InterruptedException {
        // Waits up to 5 seconds; if no hit arrives takeRequest returns null and the next line
        // throws, failing the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl url = request.getRequestUrl();
        // A LinkedHashMap keeps the parameter order of the URL, which the exempt test compares;
        // for a repeated name, queryParameter gives its first value.
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        return params;
    }

    /** The next hit is this marker page: nothing was sent before it. */
    private void assertNothingSentBefore(String marker) throws InterruptedException {
        module.tagPage(JavaOnlyMap.of("pageTitle", marker));
        assertEquals(marker, hit(collect).get("p"));
    }

    @Test
    public void setupCreatesTheTrackerOnceAndNothingIsSentBeforeIt() throws InterruptedException {
        // Tags sent before setup are dropped, not queued, so the first hit seen is home.
        module.tagPage(JavaOnlyMap.of("pageTitle", "before setup"));
        module.tagClick(JavaOnlyMap.of("name", "before setup"));
        setup("561234");
        // A second setup with another site id keeps the first tracker, since hits still carry
        // 561234, yet it still answers through the sku callback.
        setup("999");

        module.tagPage(JavaOnlyMap.of("pageTitle", "home"));

        Map<String, String> hit = hit(collect);
        assertEquals("home", hit.get("p"));
        assertEquals("561234", hit.get("s"));
        assertEquals("a1b2c3", hit.get("idclient"));
        // Two sku answers, one per setup, and no error.
        assertEquals(2, host.dataOf("sku").size());
        assertEquals(0, host.dataOf("error").size());
    }

    @Test
    public void aHitThatCannotBeSentIsKeptAndSentByTheNextSetup() throws InterruptedException {
        setup("561234");
        // The 503 makes this hit fail, but MockWebServer still records the request, so it is seen
        // once here.
        collect.enqueue(new MockResponse().setResponseCode(503));
        module.tagPage(JavaOnlyMap.of("pageTitle", "offline"));
        assertEquals("offline", hit(collect).get("p"));

        // A fresh module instance, set up with null callbacks, resends the stored hit, which shows
        // up a second time.
        XitiModule nextInstance = new XitiModule(host.reactContext);
        nextInstance.setup(JavaOnlyMap.of("ATTagInfoSiteId", "561234", "ATTagInfoLog", address(collect)), null, null);

        assertEquals("offline", hit(collect).get("p"));
    }

    @Test
    public void tagPageSendsOnePageViewWithAllItsParameters() throws Exception {
        setup("561234");

        // multc is split on & into one parameter per key=value, and in x12=sport|bad only the part
        // before | is kept; userInfo, level2 and xtor map to the an, ac, s2 and xto parameters
        // checked below.
        module.tagPage(JavaOnlyMap.of("pageTitle", "article", "level2", 4, "pageType", "12-3-7", "multc", "x1=news&x12=sport|bad",
                "userInfo", JavaOnlyMap.of("userId", "42", "userConnected", true, "userPremium", true),
                "customObject", JavaOnlyArray.of(JavaOnlyMap.of("name", "rubrique", "value", "eco"),
                        JavaOnlyMap.of("adjustData", JavaOnlyMap.of("network", "fb", "campaign", "spring", "adGroup", null, "creative", null,
                                "Adjust_DateInstall", "2026-01-02")),
                        JavaOnlyMap.of("sombre", true)),
                "xtor", "AD-3"));

        Map<String, String> hit = hit(collect);
        assertEquals("article", hit.get("p"));
        assertEquals("4", hit.get("s2"));
        assertEquals("12-3-7", hit.get("ptype"));
        assertEquals("news", hit.get("x1"));
        assertEquals("sport", hit.get("x12"));
        assertEquals("42", hit.get("an"));
        // The connected flag is sent as the digit 1.
        assertEquals("1", hit.get("ac"));
        assertEquals("AD-3", hit.get("xto"));
        // customObject arrives as JSON in stc: a name/value pair becomes one entry, adjustData
        // becomes adjust with its null fields dropped and its install-date field lifted to the top
        // level, and sombre true becomes a fixed label.
        JSONObject objects = new JSONObject(hit.get("stc"));
        assertEquals("eco", objects.getString("rubrique"));
        assertEquals("{\"network\":\"fb\",\"campaign\":\"spring\"}", objects.getJSONObject("adjust").toString());
        assertEquals("2026-01-02", objects.getString("Adjust_DateInstall"));
        assertEquals("affichage_mode_sombre", objects.getString("sombre"));
    }

    @Test
    public void tagSearchAddsTheSearchAndANonNumericPageTypeSendsNothing() throws InterruptedException {
        setup("561234");
        // A pageType that is not numeric cancels the page, so the next hit is the search.
        module.tagPage(JavaOnlyMap.of("pageTitle", "bad", "pageType", "news-3"));

        // keywords, resultScreenNumber and resultPosition map to mc, np and mcrg, and a userId of
        // anonymous goes to at instead of an.
        module.tagSearch(JavaOnlyMap.of("pageTitle", "results", "pageType", "5", "keywords", "climat", "resultScreenNumber", 2, "resultPosition", 7,
                "userInfo", JavaOnlyMap.of("userId", "anonymous")));

        Map<String, String> hit = hit(collect);
        assertEquals("results", hit.get("p"));
        assertEquals("5", hit.get("ptype"));
        assertEquals("climat", hit.get("mc"));
        assertEquals("2", hit.get("np"));
        assertEquals("7", hit.get("mcrg"));
        assertEquals("anonymous", hit.get("at"));
    }

    @Test
    public void tagClickSendsTheActionTypeAndAnEmptyNameSendsNothing() throws InterruptedException {
        setup("561234");
        // An empty name sends nothing, so the first hit received is find.
        module.tagClick(JavaOnlyMap.of("name", ""));

        // actionType decides the click code: search gives IS, exit gives S and swipe gives A.
        module.tagClick(JavaOnlyMap.of("name", "find", "level2", 3, "actionType", "search", "keywords", "tour", "searchPagePosition", 1,
                "searchArticlePosition", 4));
        module.tagClick(JavaOnlyMap.of("name", "leave", "actionType", "exit"));
        module.tagClick(JavaOnlyMap.of("name", "swipe", "actionType", "swipe"));

        Map<String, String> search = hit(collect);
        assertEquals("find", search.get("p"));
        assertEquals("IS", search.get("click"));
        assertEquals("3", search.get("s2"));
        assertEquals("tour", search.get("mc"));
        assertEquals("1", search.get("np"));
        assertEquals("4", search.get("mcrg"));
        assertEquals("S", hit(collect).get("click"));
        assertEquals("A", hit(collect).get("click"));
    }

    @Test
    public void adCampaignsAndSelfPromotionsAreImpressionsOrTouches() throws InterruptedException {
        setup("561234");

        // Without touch the campaign is an impression in ati; the code joins PUB with each field
        // by dashes in a fixed order.
        module.tagAdCampaign(JavaOnlyMap.of("idCampaign", "c1", "idCreation", "cr", "variant", "v", "format", "300x250",
                "adEmplacement", "top", "adEmplacementDetail", "home", "annonceur", "acme", "idProduct", "p9"));
        // With touch it is a click in atc, and each missing field stays empty: c1 followed by
        // seven empty fields gives seven dashes.
        module.tagAdCampaign(JavaOnlyMap.of("idCampaign", "c1", "touch", true));
        // Self-promotions use INT with the identifier and format, in ati for an impression and in
        // atc when touch is set.
        module.tagAutoPromo(JavaOnlyMap.of("identifier", 77, "format", "banner"));
        module.tagAutoPromo(JavaOnlyMap.of("identifier", 77, "format", "banner", "touch", true));

        assertEquals("PUB-c1-cr-v-300x250-top-home-acme-p9", hit(collect).get("ati"));
        assertEquals("PUB-c1-------", hit(collect).get("atc"));
        assertEquals("INT-77-banner", hit(collect).get("ati"));
        assertEquals("INT-77-banner", hit(collect).get("atc"));
    }

    @Test
    public void aPurchaseSendsTheCartThenTheOrderOnce() throws InterruptedException {
        setup("561234");

        // The cart goes to the sales server, and its price, 4.99, becomes the amount of the later
        // order.
        module.initCart(JavaOnlyMap.of("level2", 2, "price", 4.99, "storeIdentifier", "mag_42", "category", 1, "pageTitle", "cart"));
        module.confirmCartPurchase(JavaOnlyMap.of("level2", 2, "pageTitle", "thanks"));
        module.confirmCartPurchase(JavaOnlyMap.of("level2", 2, "pageTitle", "thanks again"));

        Map<String, String> cart = hit(sales);
        assertEquals("cart", cart.get("p"));
        // The product name is the store identifier behind a fixed category prefix, with a quantity
        // of 1 and the price as mx1.
        assertEquals("[Achat_Numerique]::[Numeros_Magazine]::mag_42", cart.get("pdt1"));
        assertEquals("1", cart.get("qte1"));
        assertEquals("4.99", cart.get("mx1"));
        // Confirming sends one order whose amounts both equal the cart price.
        Map<String, String> order = hit(sales);
        assertEquals("thanks", order.get("p"));
        assertEquals("4.99", order.get("roimt"));
        assertEquals("4.99", order.get("mtttc"));
        assertEquals("3", order.get("st"));
        // The second confirmation sends nothing, since the cart was already used; a 500 ms wait is
        // enough to show no request arrived.
        assertNull(sales.takeRequest(500, TimeUnit.MILLISECONDS));
        assertEquals(0, collect.getRequestCount());
    }

    @Test
    public void optOutSendsNothingAndExemptKeepsOnlyTheIncludeBuffer() throws Exception {
        setup("561234");
        // Under OPTOUT the page is not sent, so the next collected hit is the exempt one.
        module.setConsentMode("OPTOUT");
        module.tagPage(JavaOnlyMap.of("pageTitle", "opted out"));

        module.setConsentMode("EXEMPT");
        // EXEMPT drops the title, the x9 indicator, the rubrique object and the adjust campaign,
        // keeping site, level2, x1 and the adjust network.
        module.tagPage(JavaOnlyMap.of("pageTitle", "exempt", "level2", 4, "multc", "x1=news&x9=secret",
                "customObject", JavaOnlyArray.of(JavaOnlyMap.of("name", "rubrique", "value", "eco"),
                        JavaOnlyMap.of("adjustData", JavaOnlyMap.of("network", "fb", "campaign", "spring")))));

        Map<String, String> hit = hit(collect);
        assertEquals("561234", hit.get("s"));
        assertEquals("4", hit.get("s2"));
        assertEquals("news", hit.get("x1"));
        assertEquals("{\"adjust\":{\"network\":\"fb\"}}", hit.get("stc"));
        // Comparing the ordered key list rejects any extra parameter as well as a missing one.
        assertEquals(List.of("s", "s2", "x1", "stc"), List.copyOf(hit.keySet()));
    }

    @Test
    public void theDebuggerShowsOverTheActivityUntilRemoved() throws InterruptedException {
        ViewGroup decor = (ViewGroup) host.activity.getWindow().getDecorView();
        // The decor's child count before setup, so the debugger view is expected at that index and
        // its removal can be checked.
        int views = decor.getChildCount();
        setup("561234");
        module.tagPage(JavaOnlyMap.of("pageTitle", "debugged"));
        hit(collect);

        // Enabling debug mode adds a TextView over the activity, filled with the log of sent hits.
        module.setDebugMode(true);
        host.idle();
        TextView viewer = (TextView) decor.getChildAt(views);
        // The log fills asynchronously, so the loop polls up to 50 times at 100 ms, about 5
        // seconds, for the earlier hit.
        for (int wait = 0; wait < 50 && !viewer.getText().toString().contains("p=debugged"); wait++) {
            Thread.sleep(100);
            host.idle();
        }
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(true, viewer.getText().toString().contains("p=debugged"));
        // Turning debug mode off only hides the view; removeDebugger takes it out of the decor.
        module.setDebugMode(false);
        host.idle();
        assertEquals(View.GONE, viewer.getVisibility());
        module.removeDebugger();
        host.idle();
        assertEquals(views, decor.getChildCount());

        // Enabled again, the debugger is also removed when the host is destroyed.
        module.setDebugMode(true);
        host.idle();
        host.destroy();
        host.idle();
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void getXtidcResolvesTheVisitorIdAndRejectsBeforeSetup() {
        // Before setup getXtidc rejects with a fixed message; after setup it resolves with the
        // Android id.
        module.getXtidc(host.promise("early"));
        setup("561234");

        module.getXtidc(host.promise("xtidc"));

        assertEquals(List.of("a1b2c3"), host.dataOf("xtidc.resolve"));
        assertEquals(List.of("XitiModule: Tracker isn't set or isn't ready"), host.dataOf("early.reject"));
    }
}
