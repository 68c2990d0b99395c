/*
 * Bridges JavaScript to the ad SDK so that one interstitial ad can be loaded and, if it arrives in
 * time, shown. displayInterstitial needs a current activity and builds the placement id. It then
 * either runs SDK initialization through MadvertiseUtils, which continues into loadInterstitialAd
 * on success, or loads directly. loadInterstitialAd starts a timer that clears the shared display
 * flag after defaultTimeout ms, and the load listener reads that flag to choose between showing
 * the ad and emitting onTimeout. Results reach JavaScript as global device events, and the promise
 * settles on timeout, load failure, ad dismissal or a setup error.
 */
package fr.weldezo.android.madvertise;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.util.MNGPreference;

import java.util.Timer;
import java.util.TimerTask;

public class MadvertiseModule extends ReactContextBaseJavaModule {

    /**
     * Serves both as the module name that JavaScript looks up and as the error code of every
     * rejection.
     */
    private static final String CLASS = "MadvertiseModule";
    /**
     * Emitted on the global device event emitter; the onFailure name is also the key of the error
     * message in that event's payload.
     */
    private static final String onSuccessEvent = "onSuccess";
    private static final String onFailureEvent = "onFailure";
    private static final String onTimeoutEvent = "onTimeout";

    /**
     * Delay in milliseconds for the timeout timer; static, so each displayInterstitial call
     * overwrites it for all later loads.
     */
    public static Integer defaultTimeout = 3000;
    /**
     * Shared by every load; only the latest call's timer clears it.
     */
    public static volatile Boolean shouldDisplayInterstitial = true;
    /**
     * Read and written only under the class lock, together with shouldDisplayInterstitial.
     */
    private static Timer timeoutTimer;
    /**
     * Bound to the main looper, so the listener setup and the load request run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private ReactApplicationContext context;

    /**
     * Replaced on each load; the listener callbacks read this field at the moment they fire.
     */
    private MNGAdsFactory interstitialFactory;
    private Activity currentActivity;

    public MadvertiseModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    /**
     * With no current activity this rejects the promise, as no interstitial can be shown.
     */
    @ReactMethod
    public void displayInterstitial(String networkCode, int timeout, String interstitialId, @Nullable String keyword, boolean needInitSDK, Promise promise) {
        // Stored before the activity check, so even a call that is rejected changes the timeout
        // used by later loads.
        defaultTimeout = timeout;

        currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            if (promise != null) promise.reject(CLASS, "No current activity");
            return;
        }

        // For example, networkCode "123" and interstitialId "abc" give "/123/abc".
        final String interstitialFullId = "/" + networkCode + "/" + interstitialId;
        // needInitSDK forces initialization even when the SDK is already up; otherwise
        // initialization runs only when isInitialized() is false.
        if (needInitSDK) {
            initInterstitialAd(networkCode, interstitialFullId, keyword, promise);
        } else if (MNGAdsFactory.isInitialized()) {
            loadInterstitialAd(interstitialFullId, keyword, promise);
        } else {
            initInterstitialAd(networkCode, interstitialFullId, keyword, promise);
        }
    }


    private void initInterstitialAd(String networkCode, String interstitialId, String keyword, Promise promise) {
        // Success continues into the load on whatever thread the SDK reports on, and failure
        // rejects with the exception message.
        MadvertiseUtils.initMadvertise(currentActivity, networkCode, new MadvertiseUtils.OnInitMadvertise() {
            @Override
            public void onSuccess() {
                Log.d(getClass().getSimpleName(), "Madvertise init with success");
                loadInterstitialAd(interstitialId, keyword, promise);
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(getClass().getSimpleName(), "Madvertise interstitial load failed : " + interstitialId + " : error init SDK : " + e);
                if (promise != null) {
                    promise.reject(CLASS, "Error init SDK Madvertise : " + e.getMessage());
                }
            }
        });
    }

    private void loadInterstitialAd(String interstitialId, String keyword, Promise promise) {
        // A new Timer for every load; its identity is what marks the latest load.
        final Timer timer = new Timer();
        // Resetting the flag and registering the timer together under the lock keeps the timer
        // task from seeing one change without the other.
        synchronized (MadvertiseModule.class) {
            shouldDisplayInterstitial = true;
            timeoutTimer = timer;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (MadvertiseModule.class) {
                    // Example: load A starts at 0 ms and load B at 1000 ms, both with 3000; A's
                    // task at 3000 ms sees B's timer and leaves the flag true, while B's task at
                    // 4000 ms clears it.
                    if (timeoutTimer == timer) shouldDisplayInterstitial = false;
                }
            }
        }, defaultTimeout);

        // The timeout timer is already scheduled when this check rejects.
        if (currentActivity == null) {
            if (promise != null) promise.reject(CLASS, "No current activity");
            return;
        }

        interstitialFactory = new MNGAdsFactory(currentActivity);

        interstitialFactory.setPlacementId(interstitialId);
        MNGPreference preference = new MNGPreference();
        // A null keyword leaves the preference without a keyword.
        if (keyword != null) {
            preference.setKeyword(keyword);
        }

        // The listener is attached before loadInterstitial so that the load's callbacks find it.
        handler.post(() -> {
            interstitialFactory.setInterstitialListener(new MNGInterstitialListener() {
                @Override
                public void interstitialDidLoad() {
                    Log.d(getClass().getSimpleName(), "Madvertise interstitial load success : " + interstitialId);
                    // onSuccess is sent on every load, even when the timeout then stops the ad
                    // from showing.
                    sendEvent(context, onSuccessEvent, null);
                    // In time: the ad is shown and the promise stays pending until
                    // interstitialDisappear resolves it.
                    if (shouldDisplayInterstitial) interstitialFactory.displayInterstitial();
                    else {
                        // Too late: the ad is not shown, onTimeout follows onSuccess, and the
                        // promise resolves with null.
                        sendEvent(context, onTimeoutEvent, null);
                        if (promise != null) promise.resolve(null);
                    }
                }

                @Override
                public void interstitialDidFail(Exception error) {
                    Log.e(getClass().getSimpleName(), "Madvertise interstitial load failed : " + interstitialId + " : " + error);
                    WritableMap map = Arguments.createMap();
                    map.putString(onFailureEvent, error.getMessage());
                    sendEvent(context, onFailureEvent, map);
                    // A load failure resolves rather than rejects, so JavaScript learns of it only
                    // through the onFailure event payload.
                    if (promise != null) promise.resolve(null);
                }

                @Override
                public void interstitialDisappear() {
                    // Once the shown ad is closed, the factory's resources are released before the
                    // promise resolves.
                    interstitialFactory.releaseMemory();
                    if (promise != null) promise.resolve(null);
                }

                @Override
                public void interstitialDidShown() {
                    Log.d(getClass().getSimpleName(), "Madvertise interstitial Did Shown: " + interstitialId);
                }
            });
            interstitialFactory.loadInterstitial(preference, false);
        });
    }


    private void sendEvent(ReactContext context, String eventName, @Nullable WritableMap params) {
        // Sends to every JavaScript listener of this event name; params may be null when the event
        // has no payload.
        context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public String getName() {
        return CLASS;
    }
}
