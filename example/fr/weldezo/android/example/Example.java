package fr.weldezo.android.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import fr.weldezo.android.exitApp.ExitAppModule;
import fr.weldezo.android.madvertise.MadvertiseModule;
import fr.weldezo.android.migration.fromV7.MigrationFromV7Module;
import fr.weldezo.android.radaee.RadaeePDFView;

import fr.weldezo.android.xiti.XitiModule;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: starts the seven packages in the React Native host under Robolectric (Android's
 * host here), brings each view up once, calls each module once as the app's JavaScript would and
 * prints what reaches JavaScript. Run it with `mvn -q test -Dtest=Example` (README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactHost host = new ReactHost(activity);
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

        // xiti: the tracker against a local collect server; a page, a click and a purchase
        MockWebServer collect = new MockWebServer();
        QueueDispatcher answersOk = new QueueDispatcher();
        answersOk.setFailFast(new MockResponse());
        collect.setDispatcher(answersOk);
        collect.start();
        String collectHost = collect.getHostName() + ":" + collect.getPort();
        XitiModule xiti = host.module("XitiModule");
        xiti.setup(JavaOnlyMap.of("ATTagInfoSiteId", "561234", "ATTagInfoLog", collectHost, "ATSalesCollectDomain", collectHost),
                host.callback("XitiModule.setup sku"), host.callback("XitiModule.setup error"));
        xiti.tagPage(JavaOnlyMap.of("pageTitle", "home", "level2", 1, "pageType", "12-3", "multc", "x1=news"));
        xiti.tagClick(JavaOnlyMap.of("name", "open_article", "actionType", "navigation"));
        xiti.initCart(JavaOnlyMap.of("level2", 2, "price", 4.99, "storeIdentifier", "mag_42", "category", 1, "pageTitle", "cart"));
        xiti.confirmCartPurchase(JavaOnlyMap.of("level2", 2, "pageTitle", "thanks"));
        for (int i = 0; i < 4; i++) {
            System.out.println("Collect server <- " + collect.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
        collect.shutdown();

        // radaee: a magazine of its own (two pages, one link), shown once, then a bad path
        File magazine = SamplePdf.write(new File(activity.getCacheDir(), "magazine.pdf"), "https://example.org/article");
        RadaeePDFView reader = host.createView("RadaeePDFView", JavaOnlyMap.of("path", magazine.getPath(), "initPosition", 1));
        host.idle();
        View pages = reader.getChildAt(reader.getChildCount() - 1);
        pages.draw(new Canvas(Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888)));
        host.createView("RadaeePDFView", JavaOnlyMap.of("path", magazine.getPath() + ".missing", "initPosition", 0));

        // madvertise: an interstitial, dismissed as a user would, then both ad views
        ((MadvertiseModule) host.module("MadvertiseModule")).displayInterstitial("4040", 3000, "home", "news", true,
                host.promise("MadvertiseModule.displayInterstitial"));
        host.idle();
        System.out.println("Interstitial showing: " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().onBackPressed();
        host.idle();
        host.createView("MadvertiseAdView", JavaOnlyMap.of("applicationId", "4040", "placementId", "feed", "keyword", "news"));
        host.createView("MadvertiseBannerView", JavaOnlyMap.of("applicationId", "4040", "placementId", "top", "keyword", null));
        host.idle();

        // exitApp, last since it ends the app
        ((ExitAppModule) host.module("ExitAppModule")).exitApp();
        System.out.println("Activity finishing: " + activity.isFinishing());
    }
}
