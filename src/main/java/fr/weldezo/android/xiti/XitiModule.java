/*
 * Bridges AT Internet tracking to React Native JavaScript as a native module. setup builds one
 * Tracker and stores it in a field. Other methods check that field and do nothing while it is
 * null; getXtidc rejects its promise instead. tagPage and tagSearch use
 * getXitiScreenWithParameters to turn a parameter map into an unsent Screen, which also changes
 * visitor, level 2 and custom object state on the shared tracker. Debugger calls are posted to the
 * main thread. The cart flow needs initCart before confirmCartPurchase, which reads the cart and
 * product maps initCart stored and then clears them.
 */
package fr.weldezo.android.xiti;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.AbstractScreen;
import com.atinternet.tracker.Cart;
import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Debugger;
import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.OnAppAd;
import com.atinternet.tracker.Privacy;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.atinternet.tracker.UserIdCallback;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class XitiModule extends ReactContextBaseJavaModule {
  private static final String CLASS = "XitiModule";
  private static final String TAG = "TrackerXiti";

  /**
   * Bound to the main looper and shared by all instances, so every posted Debugger call runs on
   * the UI thread, whichever bridge thread invoked the React method.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Assigned only in setup and never set back to null, so after the first setup every later call
   * only logs and invokes the callback.
   */
  private Tracker tracker = null;

  /**
   * Tells setDebugMode whether to create the debugger or only toggle its viewer. It is read and
   * written only inside posted runnables, so always on the main thread.
   */
  private Boolean debuggerCreated = false;

  private JSONObject adjustData;

  public XitiModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return CLASS;
  }

  @ReactMethod
  public void removeDebugger() {
    // The flag is cleared before removal so the next setDebugMode call creates the debugger again
    // instead of toggling the viewer of a removed one.
    handler.post(() -> {
      Debugger.setViewerVisibility(false);
      debuggerCreated = false;
      Debugger.remove();
    });
  }

  @ReactMethod
  public void setDebugMode(boolean value) {
    // Nothing is posted without a tracker, because Debugger.create needs it.
    if (tracker != null) {
      handler.post(() -> {
        if (debuggerCreated) {
          Debugger.setViewerVisibility(value);
        } else {
          // If no activity is current when the runnable runs, nothing happens and the flag stays
          // false, so a later call retries creation.
          if (getReactApplicationContext().getCurrentActivity() != null) {
            Debugger.create(getReactApplicationContext().getCurrentActivity(), this.tracker);
            Debugger.setViewerVisibility(value);
            debuggerCreated = true;
          }
        }
      });
    }
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
    // Removes the debugger overlay so it does not outlive the React instance, on the UI thread
    // like the other debugger calls.
    handler.post(Debugger::remove);
  }

  @ReactMethod
  public void getXtidc(Promise promise) {
    // When setup has not run, the promise is rejected so the JavaScript side does not wait.
    if (tracker != null) {
      // The id arrives through the callback, so the promise settles when the library delivers it,
      // not necessarily before this method returns.
      tracker.getUserId(new UserIdCallback() {
        @Override
        public void receiveUserId(String xitiId) {
          promise.resolve(xitiId);
        }
      });
    } else {
      promise.reject(CLASS, "Tracker isn't set or isn't ready");
    }
  }

  /**
   * Only the first call builds the tracker. skuCallback is invoked in both branches, so JavaScript
   * can use it as a readiness signal on repeated calls.
   */
  @ReactMethod
  public void setup(ReadableMap options, @Nullable Callback skuCallback, @Nullable Callback errorCallback) {
    if (tracker == null) {
      // Fixed configuration for every app. site and log are added only when the option exists and
      // is non-empty, so an empty string leaves the key out of the map.
      HashMap<String, Object> map = new HashMap<>();

      map.put("identifier", "androidId");
      map.put("enableCrashDetection", false);
      map.put("persistIdentifiedVisitor", true);
      map.put("hashUserId", false);
      map.put("plugins", "");
      map.put("secure", true);
      if (options.hasKey("ATTagInfoSiteId") && options.getString("ATTagInfoSiteId").length() > 0) {
        map.put("site", options.getString("ATTagInfoSiteId"));
      }
      if (options.hasKey("ATTagInfoLog") && options.getString("ATTagInfoLog").length() > 0) {
        map.put("log", options.getString("ATTagInfoLog"));
      }
      tracker = ATInternet.getInstance().getTracker("myTracker", map);
      tracker.setConfig("storage", "required", null);
      // Offline hits are dispatched through the library's default tracker rather than the tracker
      // built just above.
      ATInternet.getInstance().getDefaultTracker().Offline().dispatch();

      // The collect domain is set only for a non-empty option.
      if (options.hasKey("ATSalesCollectDomain") && options.getString("ATSalesCollectDomain").length() > 0) {
        tracker.ECommerce().setCollectDomain(options.getString("ATSalesCollectDomain"), null, true);
      }
      if (skuCallback != null) {
        skuCallback.invoke();
      }
    } else {
      Log.d(TAG, "Tracker already configured");
      if (skuCallback != null) {
        skuCallback.invoke();
      }
    }
  }


  /**
   * Returns a Screen that has been added but not sent, or logs and returns null when there is no
   * tracker. Missing keys default to null or 0. Visitor identity, level 2 and custom objects are
   * written to the shared tracker, not to the screen, so they stay in effect for later hits.
   */
  private Screen getXitiScreenWithParameters(ReadableMap parameters) {
    if (tracker != null) {

      String pageTitle = parameters.hasKey("pageTitle") ? parameters.getString("pageTitle") : null;
      String customVars = parameters.hasKey("multc") ? parameters.getString("multc") : null;
      String categories = parameters.hasKey("pageType") ? parameters.getString("pageType") : null;
      int level2 = parameters.hasKey("level2") ? parameters.getInt("level2") : 0;
      ReadableArray customObjects = parameters.hasKey("customObject") ? parameters.getArray("customObject") : null;
      ReadableMap userInfo = parameters.hasKey("userInfo") ? parameters.getMap("userInfo") : null;
      String utmXtor = parameters.hasKey("xtor") ? parameters.getString("xtor") : null;

      Screen screen = tracker.Screens().add(pageTitle);

      //niveaux
      if (categories != null && categories.length() > 0) {
        // For example, "12-34-56" sets tree structure 12 with category2 34 and category3 56,
        // "12-34" sets two levels, and "12" only the first. Four or more parts set nothing. A
        // non-numeric part throws NumberFormatException, which tagPage and tagSearch catch, so no
        // view is sent.
        String[] splittedCategories = categories.split("-");
        if (splittedCategories.length == 3 && splittedCategories[0] != null && splittedCategories[1] != null && splittedCategories[2] != null) {
          screen.CustomTreeStructure(Integer.parseInt(splittedCategories[0])).setCategory2(Integer.parseInt(splittedCategories[1])).setCategory3(Integer.parseInt(splittedCategories[2]));
        } else if (splittedCategories.length == 2 && splittedCategories[0] != null && splittedCategories[1] != null) {
          screen.CustomTreeStructure(Integer.parseInt(splittedCategories[0])).setCategory2(Integer.parseInt(splittedCategories[1]));
        } else if (splittedCategories.length == 1) {
          if (splittedCategories[0] != null) {
            screen.CustomTreeStructure(Integer.parseInt(splittedCategories[0]));
          }
        }
      }

      //idclients
      if (userInfo != null) {
        // The connected flag chooses Integer.parseInt(visitorId) over the string form. The premium
        // flag adds a second argument of 1 to either call. Missing flags count as false. Without a
        // userInfo map the visitor is unset, so an identity never carries over from an earlier
        // page.
        String visitorId = null;
        if (userInfo.hasKey("userId")) {
          visitorId = userInfo.getString("userId");
        }
        boolean connected = userInfo.hasKey("userConnected") && userInfo.getBoolean("userConnected");
        boolean premium = userInfo.hasKey("userPremium") && userInfo.getBoolean("userPremium");
        if (premium) {
          if (connected) {
            tracker.IdentifiedVisitor().set(Integer.parseInt(visitorId), 1);
          } else {
            tracker.IdentifiedVisitor().set(visitorId, 1);
          }
        } else {
          if (connected) {
            tracker.IdentifiedVisitor().set(Integer.parseInt(visitorId));
          } else {
            tracker.IdentifiedVisitor().set(visitorId);
          }
        }
      } else {
        tracker.IdentifiedVisitor().unset();
      }

      // Set Custom var
      if (customVars != null) {
        // multc is split on '&' or '|', then each piece on '='. A key longer than one character
        // loses its first character, so "a3=foo|a5=bar" adds app var 3 = "foo" and var 5 = "bar".
        // Pieces without exactly two parts, such as "a=b=c" or "a=", are skipped.
        String[] splittedCustomVars = customVars.split("&|\\|");
        for (String variable : splittedCustomVars) {
          String[] tmpVariable = variable.split("=");
          if (tmpVariable != null && tmpVariable.length == 2 && tmpVariable[0] != null && tmpVariable[1] != null) {
            String numString = (tmpVariable[0].length() > 1) ? tmpVariable[0].substring(1) : tmpVariable[0];
            screen.CustomVars().add(Integer.parseInt(numString), tmpVariable[1], CustomVar.CustomVarType.App);
          }
        }
      }


      // This always runs, so a page map without level2 resets the context level 2 to 0.
      this.tracker.Context().setLevel2(level2);

      //custom object
      if (customObjects != null) {
        // Pairs from all array items merge into one map that is added once, so a repeated name
        // keeps its last value. An empty array still adds an empty map.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < customObjects.size(); i++) {
          if (customObjects.getMap(i).hasKey("name") && customObjects.getMap(i).hasKey("value")) {
            String name = customObjects.getMap(i).getString("name");
            String value = customObjects.getMap(i).getString("value");
            if (name != null && value != null) {
              map.put(name, value);
            }
          } else if (customObjects.getMap(i).hasKey("adjustData")) {
            JSONObject adjustData = new JSONObject();
            putJsonData(adjustData, "network", customObjects.getMap(i).getMap("adjustData").getString("network"));
            putJsonData(adjustData, "campaign", customObjects.getMap(i).getMap("adjustData").getString("campaign"));
            putJsonData(adjustData, "adgroup", customObjects.getMap(i).getMap("adjustData").getString("adGroup"));
            putJsonData(adjustData, "creative", customObjects.getMap(i).getMap("adjustData").getString("creative"));
            if (adjustData.length() > 0) {
              map.put("adjust", adjustData);
            }
            if (customObjects.getMap(i).getMap("adjustData").getString("Adjust_DateInstall") != null) {
              map.put("Adjust_DateInstall", customObjects.getMap(i).getMap("adjustData").getString("Adjust_DateInstall"));
            }
          }
          // Checked apart from the branches above, so any item with this key adds the fixed entry.
          if (customObjects.getMap(i).hasKey("sombre")) {
            map.put("sombre", "affichage_mode_sombre");
          }
        }
        tracker.CustomObjects().add(map);
      }

      // Campaign xiti
      if (utmXtor != null && utmXtor.length() > 0) {
        screen.Campaign(utmXtor);
      }

      return screen;
    } else {
      Log.e(TAG, "Tracker isn't set or isn't ready");
      return null;
    }
  }

  /**
   * Null values are skipped, so absent fields leave no key and the caller's length check can tell
   * whether anything was collected. A JSONException is printed and swallowed, leaving that key
   * out.
   */
  private void putJsonData(JSONObject data, String key, String value) {
    if (value != null) {
      try {
        data.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @ReactMethod
  public void setConsentMode(String mode) {
    // Comparison is exact and case-sensitive, so any other string, including "optout", falls
    // through to the exempt branch.
    if (mode.equals("OPTOUT")) {
      Privacy.setVisitorOptOut();
    } else if (mode.equals("OPTIN")) {
      Privacy.setVisitorOptIn();
    } else {
      // exempt mode by default (consent mode)
      Privacy.setVisitorMode(Privacy.VisitorMode.Exempt);
      // The listed parameter keys are passed as-is to the exempt include buffer.
      Privacy.extendIncludeBuffer(Privacy.VisitorMode.Exempt, "Exempt", "x3", "x6", "x4", "x5", "x7", "x2", "stc/adjust/network", "stc/rubriques/param1", "x1", "s2", "ac", "goal_type", "gx", "gy", "apid", "mrcg", "click", "mc", "np", "abmvc", "pod", "feed", "url", "ati", "atc", "ptype", "lng", "re", "hl", "r", "xtor", "xto", "stc/sombre");
    }
  }

  @ReactMethod
  public void tagPage(ReadableMap data) {
    if (tracker != null) {
      try {
        // A Throwable from building the screen (a bad pageType or userId number) or from sending
        // is logged at debug level, and the view is not sent.
        AbstractScreen screen = this.getXitiScreenWithParameters(data);
        if (screen != null) {
          screen.sendView();
          Log.d(TAG, "Tag page : " + data);
        }
      } catch (Throwable e) {
        Log.d(TAG, "Tag page with data " + data + " error", e);
      }
    } else {
      Log.e(TAG, "Tracker isn't set or isn't ready");
    }
  }

  @ReactMethod
  public void tagClick(ReadableMap data) {
    if (tracker != null) {
      String name = data.hasKey("name") ? data.getString("name") : null;
      int level2 = data.hasKey("level2") ? data.getInt("level2") : 0;
      String actionType = data.hasKey("actionType") ? data.getString("actionType") : null;
      String searchQuery = data.hasKey("keywords") ? data.getString("keywords") : null;
      int pageNumber = data.hasKey("searchPagePosition") ? data.getInt("searchPagePosition") : 0;
      int clickPositionNumber = data.hasKey("searchArticlePosition") ? data.getInt("searchArticlePosition") : 0;

      // Without a non-empty name no gesture is created and nothing is logged.
      if (name != null && name.length() > 0) {
        try {
          Gesture gesture = tracker.Gestures().add(name).setLevel2(level2);
          if (actionType != null) {
            // An unknown actionType and a missing one both fall back to a touch hit. Only search
            // attaches internal search data, with keywords, page and position defaulting to null,
            // 0 and 0.
            switch (actionType) {
              case "search":
                gesture.InternalSearch(searchQuery, pageNumber, clickPositionNumber);
                gesture.sendSearch();
                break;
              case "exit":
                gesture.sendExit();
                break;
              case "download":
                gesture.sendDownload();
                break;
              case "navigation":
                gesture.sendNavigation();
                break;
              case "touch":
                gesture.sendTouch();
                break;
              default:
                gesture.sendTouch();
                break;
            }
          } else {
            gesture.sendTouch();
          }
          Log.d(TAG, "Tag click : " + data);
        } catch (Throwable e) {
          Log.e(TAG, "Tag click with data " + data + " error", e);
        }
      }
    } else {
      Log.e(TAG, "Tracker isn't set or isn't ready");
    }
  }

  @ReactMethod
  public void tagAdCampaign(ReadableMap options) {
    if (tracker != null) {
      // Missing keys become null and are passed straight to the setters. The idProduct value is
      // used as the ad URL.
      String identifier = options.hasKey("idCampaign") ? options.getString("idCampaign") : null;
      String creation = options.hasKey("idCreation") ? options.getString("idCreation") : null;
      String variant = options.hasKey("variant") ? options.getString("variant") : null;
      String format = options.hasKey("format") ? options.getString("format") : null;
      String generalPlacement = options.hasKey("adEmplacement") ? options.getString("adEmplacement") : null;
      String detailedPlacement = options.hasKey("adEmplacementDetail") ? options.getString("adEmplacementDetail") : null;
      String advertiserId = options.hasKey("annonceur") ? options.getString("annonceur") : null;
      String url = options.hasKey("idProduct") ? options.getString("idProduct") : null;
      boolean touch = options.hasKey("touch") && options.getBoolean("touch");

      try {
        OnAppAd campaign  = tracker.Publishers().add(identifier).setCreation(creation).setVariant(variant).setFormat(format).setGeneralPlacement(generalPlacement).setDetailedPlacement(detailedPlacement).setAdvertiserId(advertiserId).setUrl(url);
        // touch true sends a touch hit; false or missing sends an impression.
        if (touch) {
          campaign.sendTouch();
        } else {
          campaign.sendImpression();
        }
        Log.d(TAG, "Tag ad campaign : " + options);
      } catch (Exception e) {
        Log.e(TAG, "Tag ad campaign with data " + options + " error", e);
      }
    } else {
      Log.e(TAG, "Tracker isn't set or isn't ready");
    }
  }

  @ReactMethod
  public void tagSearch(ReadableMap options) {
    if (tracker != null) {
      try {
        String keywords = options.hasKey("keywords") ? options.getString("keywords") : null;
        int resultPageNumber = options.hasKey("resultScreenNumber") ? options.getInt("resultScreenNumber") : 0;
        int resultPosition = options.hasKey("resultPosition") ? options.getInt("resultPosition") : 0;

        // The same map feeds both the screen parameters and the search fields, so one call sets
        // page context and search keywords. Result page and position default to 0.
        AbstractScreen screen = this.getXitiScreenWithParameters(options);
        if (screen != null) {
          screen.InternalSearch(keywords, resultPageNumber).setResultPosition(resultPosition);
          screen.sendView();
          Log.d(TAG, "Tag Search : " + options);
        }
      } catch (Throwable e) {
        Log.d(TAG, "Tag search with data " + options + " error", e);
      }
    } else {
      Log.e(TAG, "Tracker isn't set or isn't ready");
    }
  }

  @ReactMethod
  public void tagAutoPromo(ReadableMap options) {
    if (tracker != null) {
      String format = options.hasKey("format") ? options.getString("format") : null;
      // A missing identifier becomes 0, and a missing or false touch sends an impression instead
      // of a touch hit.
      int identifier = options.hasKey("identifier") ? options.getInt("identifier") : 0;
      Boolean touch = options.hasKey("touch") && options.getBoolean("touch");

      try {
        if (touch) {
          tracker.SelfPromotions().add(identifier).setFormat(format).sendTouch();
        } else {
          tracker.SelfPromotions().add(identifier).setFormat(format).sendImpression();
        }
        Log.d(TAG, "Tag autopromo : " + options);
      } catch (Exception e) {
        Log.e(TAG, "Tag autopromo with data " + options + " error", e);
      }
    } else {
      Log.e(TAG, "Tracker isn't set or isn't ready");
    }
  }

  /**
   * initCart fills these maps. confirmCartPurchase reads them and then sets them to null; a null
   * value means no purchase is pending.
   */
  private HashMap<String, Object> cartInfos;
  private HashMap<String, Object> productInfos;

  /**
   * Reads level2, price, storeIdentifier, category and pageTitle without hasKey checks. Category 0
   * selects the first pair of category labels and any other value the second pair. The method
   * stores a one-product summary for confirmCartPurchase, then sends a view carrying a cart built
   * from the same product data.
   */
  @ReactMethod
  public void initCart(ReadableMap data) {
    if (tracker != null) {
      this.tracker.Context().setLevel2(data.getInt("level2"));

      // Double-brace initialisation creates anonymous HashMap subclasses. The id is "and" followed
      // by a random UUID, and quantity and distinct product count are fixed at 1.
      this.cartInfos = new HashMap<String, Object>() {{
        put("id", "and" + UUID.randomUUID().toString());
        put("currency", "EUR");
        put("turnovertaxincluded", data.getDouble("price"));
        put("quantity", 1);
        put("nbdistinctproduct", 1);
      }};
      this.productInfos = new HashMap<String, Object>() {{
        put("id", data.getString("storeIdentifier"));
        put("$", data.getString("storeIdentifier"));
        put("pricetaxincluded", data.getDouble("price"));
        put("quantity", 1);
        put("category1", (data.getInt("category") == 0) ? "[Abonnement_Numerique]" : "[Achat_Numerique]");
        put("category2", (data.getInt("category") == 0) ? "[offres_inapp]" : "[Numeros_Magazine]");
      }};

      // This cart id comes from a fresh UUID, separate from the one generated for cartInfos.
      Cart cart = this.tracker.Cart().set("and" + UUID.randomUUID().toString());
      cart.Products().add(data.getString("storeIdentifier"))
              .setCategory1((data.getInt("category") == 0) ? "[Abonnement_Numerique]" : "[Achat_Numerique]")
              .setCategory2((data.getInt("category") == 0) ? "[offres_inapp]" : "[Numeros_Magazine]")
              .setQuantity(1)
              .setUnitPriceTaxIncluded(data.getDouble("price"));
      AbstractScreen screen = this.tracker.Screens().add(data.getString("pageTitle"));
      screen.setCart(cart);
      screen.sendView();
    }
  }

  /**
   * An order is recorded only when initCart left a non-empty summary. The summaries are cleared in
   * every case, even without a tracker, so a second confirm sends nothing.
   */
  @ReactMethod
  public void confirmCartPurchase(ReadableMap data) {
    if (this.tracker != null) {
      if (this.cartInfos != null && !this.cartInfos.isEmpty()) {
        this.tracker.Context().setLevel2(data.getInt("level2"));
        // Values round-trip through toString and parseDouble; a price of 4.99 stored as a Double
        // becomes "4.99" and then 4.99 again. Status 3 and payment method 1 are fixed, and both
        // amount values use the product price.
        this.tracker.Orders().add(this.cartInfos.get("id").toString(), Double.parseDouble(this.cartInfos.get("turnovertaxincluded").toString())).setStatus(3).setPaymentMethod(1).Amount().set(Double.parseDouble(this.productInfos.get("pricetaxincluded").toString()), Double.parseDouble(this.productInfos.get("pricetaxincluded").toString()), 0.0);
        Screen screen = this.tracker.Screens().add(data.getString("pageTitle"));
        screen.sendView();
      }
    }
    this.cartInfos = null;
    this.productInfos = null;
  }
}
