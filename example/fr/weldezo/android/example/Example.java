package fr.weldezo.android.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.taboola.android.tblweb.TBLWebUnit;

import fr.weldezo.android.exitApp.ExitAppModule;
import fr.weldezo.android.lpwebview.LPWebView;
import fr.weldezo.android.madvertise.MadvertiseModule;
import fr.weldezo.android.migration.fromV7.MigrationFromV7Module;
import fr.weldezo.android.radaee.RadaeePDFView;

import fr.weldezo.android.xiti.XitiModule;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import tv.teads.sdk.renderer.InReadAdView;
import tv.teads.webviewhelper.SyncAdWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: starts the seven packages in the React Native host under Robolectric (Android's
 * host here), brings each view up once, calls each module once as the app's JavaScript would and
 * prints what reaches JavaScript. Run it with `mvn -q test -Dtest=Example` (README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before createView adds views to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactHost host = new ReactHost(activity);
        // Only messages from here on are printed; every message is kept in host.received either
        // way.
        host.printing = true;
        System.out.println("Native modules: " + host.modules.keySet());
        System.out.println("View managers: " + host.viewManagers.keySet());

        // config
        System.out.println("ConfigModule constants: "
                + ((ReactContextBaseJavaModule) host.module("ConfigModule")).getConstants());

        // migration: the previous native version kept two values
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("userEmail", "reader@example.org").putBoolean("notifications", true).commit();
        ((MigrationFromV7Module) host.module("MigrationFromV7Module")).getPreferences(host.promise("MigrationFromV7Module.getPreferences"));

        // xiti: the tracker against a local collect server (HTTPS); a page, a click and a purchase
        MockWebServer collect = ReactHost.httpsServer();
        // The same host:port is given as both the log and the sales collect domain, so every hit
        // the tracker sends lands on this one server.
        String collectHost = collect.getHostName() + ":" + collect.getPort();
        XitiModule xiti = host.module("XitiModule");
        xiti.setup(JavaOnlyMap.of("ATTagInfoSiteId", "561234", "ATTagInfoLog", collectHost, "ATSalesCollectDomain", collectHost),
                host.callback("XitiModule.setup sku"), host.callback("XitiModule.setup error"));
        xiti.tagPage(JavaOnlyMap.of("pageTitle", "home", "level2", 1, "pageType", "12-3", "multc", "x1=news"));
        xiti.tagClick(JavaOnlyMap.of("name", "open_article", "actionType", "navigation"));
        xiti.initCart(JavaOnlyMap.of("level2", 2, "price", 4.99, "storeIdentifier", "mag_42", "category", 1, "pageTitle", "cart"));
        xiti.confirmCartPurchase(JavaOnlyMap.of("level2", 2, "pageTitle", "thanks"));
        // Waits up to five seconds for each of four requests. takeRequest returns null on a
        // timeout, so if fewer than four arrive, getPath throws a NullPointerException.
        for (int i = 0; i < 4; i++) {
            System.out.println("Collect server <- " + collect.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
        collect.shutdown();

        // radaee: a magazine of its own (two pages, one link), shown once, then a bad path
        File magazine = SamplePdf.write(new File(activity.getCacheDir(), "magazine.pdf"), "https://example.org/article");
        RadaeePDFView reader = host.createView("RadaeePDFView", JavaOnlyMap.of("path", magazine.getPath(), "initPosition", 1));
        // Runs the reader's queued main-thread work; after that, its last child is the view that
        // is drawn.
        host.idle();
        View pages = reader.getChildAt(reader.getChildCount() - 1);
        // The draw goes into an off-screen bitmap of the view's own size; createBitmap throws if
        // the width or height is still zero.
        pages.draw(new Canvas(Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888)));
        // A second reader with a path that does not exist, to show what reaches JavaScript for it.
        host.createView("RadaeePDFView", JavaOnlyMap.of("path", magazine.getPath() + ".missing", "initPosition", 0));

        // lpwebview: an article with a Teads slot and a Taboola feed. Robolectric's web view loads
        // nothing, so the page load is finished through the web view's own clients, and the page's
        // scripts' calls are made on the interfaces they would call.
        LPWebView article = host.createView("LPWebView", JavaOnlyMap.of(
                "source", JavaOnlyMap.of("html", "<h1>Article</h1><div id='teads'></div><div id='taboola'></div>"),
                "teadsInfo", JavaOnlyMap.of("pid", 84242, "selector", "#teads", "pageUrl", "https://example.org/article", "debugMode", true),
                "taboola", true, "isVisible", true));
        host.idle();
        WebView web = (WebView) article.getChildAt(0);
        ShadowWebView page = shadowOf(web);
        // Same order as a real load: started, progress at 100, then finished.
        page.getWebViewClient().onPageStarted(web, "about:blank", null);
        page.getWebChromeClient().onProgressChanged(web, 100);
        page.getWebViewClient().onPageFinished(web, "about:blank");
        ((SyncAdWebView) page.getJavascriptInterface("TeadsHelper")).onSlotReady(300);
        host.idle();
        // When the ad is shown, it is the last child added to the article view.
        System.out.println("Teads ad shown: " + (article.getChildAt(article.getChildCount() - 1) instanceof InReadAdView));
        ((TBLWebUnit) page.getJavascriptInterface("TaboolaBridge")).onItemClick("feed", "1", "https://example.org/next", true, null);
        host.idle();

        // madvertise: an interstitial, dismissed as a user would, then both ad views
        ((MadvertiseModule) host.module("MadvertiseModule")).displayInterstitial("4040", 3000, "home", "news", true,
                host.promise("MadvertiseModule.displayInterstitial"));
        // Lets the interstitial's dialog come up before it is checked.
        host.idle();
        System.out.println("Interstitial showing: " + ShadowDialog.getLatestDialog().isShowing());
        // A back press closes the dialog as a user would; the idle after it runs whatever the
        // dismissal queued.
        ShadowDialog.getLatestDialog().onBackPressed();
        host.idle();
        host.createView("MadvertiseAdView", JavaOnlyMap.of("applicationId", "4040", "placementId", "feed", "keyword", "news"));
        // A null keyword, to show how the banner handles the prop being cleared.
        host.createView("MadvertiseBannerView", JavaOnlyMap.of("applicationId", "4040", "placementId", "top", "keyword", null));
        host.idle();

        // exitApp, last since it ends the app
        ((ExitAppModule) host.module("ExitAppModule")).exitApp();
        // finishAndRemoveTask in exitApp shows up here as isFinishing().
        System.out.println("Activity finishing: " + activity.isFinishing());
    }
}
