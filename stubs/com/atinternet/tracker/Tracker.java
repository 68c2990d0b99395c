/*
 * Stand-in for AT Internet's tracker library, which no registry serves: a small working
 * replacement with the members that XitiModule calls. It builds each hit from what the module set
 * and sends it as an HTTP GET to the collect host of the "log" option (https when "secure" is
 * true); with "storage" "required" a hit that cannot be sent is kept until Offline().dispatch().
 * See README.md.
 */
package com.atinternet.tracker;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    // The parameters of a hit, this stand-in's own names.
    static final String SITE = "s";
    static final String VISITOR_ID = "idclient";
    static final String PAGE = "p";
    static final String LEVEL2 = "s2";
    static final String CATEGORIES = "ptype";
    static final String CUSTOM_VAR = "x";
    static final String NUMERIC_VISITOR = "an";
    static final String TEXT_VISITOR = "at";
    static final String VISITOR_CATEGORY = "ac";
    static final String CAMPAIGN = "xto";
    static final String KEYWORDS = "mc";
    static final String RESULT_PAGE = "np";
    static final String RESULT_POSITION = "mcrg";
    static final String CLICK = "click";
    static final String AD_IMPRESSION = "ati";
    static final String AD_TOUCH = "atc";
    static final String CART = "idcart";
    static final String PRODUCT = "pdt";
    static final String QUANTITY = "qte";
    static final String UNIT_PRICE = "mx";
    static final String ORDER = "cmd";
    static final String TURNOVER = "roimt";
    static final String STATUS = "st";
    static final String PAYMENT = "mp";
    static final String AMOUNT_TAX_FREE = "mtht";
    static final String AMOUNT_TAX_INCLUDED = "mtttc";
    static final String TAX = "tax";
    static final String CUSTOM_OBJECTS = "stc";

    private static final String OFFLINE_FILE = "atinternet_offline";
    private static final String OFFLINE_HITS = "hits";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Map<String, Object> config = new HashMap<>();
    private final List<String> sentHits = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> visitor = new LinkedHashMap<>();
    final Map<String, String> pendingOrder = new LinkedHashMap<>();
    JSONObject pendingCustomObjects = new JSONObject();
    private Integer level2;
    private String salesCollectDomain;

    Tracker(Map<String, Object> config) {
        this.config.putAll(config);
    }

    public void setConfig(String key, Object value, Runnable callback) {
        config.put(key, value);
        if (callback != null) {
            callback.run();
        }
    }

    void setConfig(Map<String, Object> values) {
        config.putAll(values);
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    public OnAppAds Publishers() {
        return new OnAppAds(this, false);
    }

    public OnAppAds SelfPromotions() {
        return new OnAppAds(this, true);
    }

    public IdentifiedVisitor IdentifiedVisitor() {
        return new IdentifiedVisitor(this);
    }

    public TrackerContext Context() {
        return new TrackerContext(this);
    }

    public CustomObjects CustomObjects() {
        return new CustomObjects(this);
    }

    public Cart Cart() {
        return new Cart();
    }

    public Orders Orders() {
        return new Orders(this);
    }

    public ECommerce ECommerce() {
        return new ECommerce(this);
    }

    public Offline Offline() {
        return new Offline(this);
    }

    /** The visitor id: the device's ANDROID_ID (the "identifier" option "androidId"). */
    public void getUserId(UserIdCallback callback) {
        // The "identifier" option is never read here, so this is always ANDROID_ID, whereas the
        // library can use another id when that option asks for one.
        callback.receiveUserId(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    void setLevel2(int level2) {
        this.level2 = level2;
    }

    void setSalesCollectDomain(String domain) {
        salesCollectDomain = domain;
    }

    List<String> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    private static Application app() {
        return ActivityThread.currentApplication();
    }

    /**
     * Sends one hit: the site, the visitor, the hit's own parameters, then the order and custom
     * objects set since the last hit. Hits that carry a cart or an order go to the sales domain.
     */
    void send(Map<String, String> hit) {
        if (Privacy.getVisitorMode() == Privacy.VisitorMode.OptOut) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put(SITE, String.valueOf(config.get("site")));
        getUserId(id -> params.put(VISITOR_ID, id));
        if (level2 != null && level2 > 0) {
            params.put(LEVEL2, String.valueOf(level2));
        }
        params.putAll(visitor);
        params.putAll(hit);
        params.putAll(pendingOrder);
        if (pendingCustomObjects.length() > 0) {
            params.put(CUSTOM_OBJECTS, pendingCustomObjects.toString());
        }
        String host = (hit.containsKey(CART) || !pendingOrder.isEmpty()) && salesCollectDomain != null
                ? salesCollectDomain : String.valueOf(config.get("log"));
        pendingOrder.clear();
        pendingCustomObjects = new JSONObject();

        StringBuilder url = new StringBuilder(Boolean.TRUE.equals(config.get("secure")) ? "https://" : "http://")
                .append(host).append("/hit.xiti");
        char separator = '?';
        for (Map.Entry<String, String> param : Privacy.filter(params).entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            url.append(separator).append(param.getKey()).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        boolean keep = "required".equals(config.get("storage"));
        String hitUrl = url.toString();
        SENDER.execute(() -> {
            if (!deliver(hitUrl) && keep) {
                store(hitUrl);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean deliver(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                sentHits.add(url);
                Debugger.refresh();
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static SharedPreferences offlineStore() {
        return app().getSharedPreferences(OFFLINE_FILE, android.content.Context.MODE_PRIVATE);
    }

    private static synchronized void store(String url) {
        try {
            JSONArray hits = new JSONArray(offlineStore().getString(OFFLINE_HITS, "[]"));
            hits.put(url);
            offlineStore().edit().putString(OFFLINE_HITS, hits.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the kept hits, in order; those that still cannot be sent stay kept. */
    void dispatchStored() {
        SENDER.execute(() -> {
            try {
                JSONArray hits;
                synchronized (Tracker.class) {
                    hits = new JSONArray(offlineStore().getString(OFFLINE_HITS, "[]"));
                    offlineStore().edit().remove(OFFLINE_HITS).commit();
                }
                for (int i = 0; i < hits.length(); i++) {
                    if (!deliver(hits.getString(i))) {
                        store(hits.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
