/*
 * Stand-in for the MNG Ads (Madvertise) SDK, an ad service that no registry serves: the members
 * that the project's Madvertise classes call. It loads no real ads: every ad is a placeholder view,
 * one solid shape with the word "Ad". See README.md.
 */
package com.mngads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGInfeedListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.util.MAdvertiseInfeedFrame;
import com.mngads.util.MNGPreference;

/** Loads the ads of one placement ("/networkCode/placementId") and reports to its listeners. */
public class MNGAdsFactory {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int BANNER_HEIGHT_DP = 50;
    private static MNGAdsSDKFactoryListener sdkListener;
    private static boolean initialized;

    private final Context context;
    private String placementId;
    private MNGInfeedListener infeedListener;
    private MNGBannerListener bannerListener;
    private MNGInterstitialListener interstitialListener;
    private View ad;
    private Dialog interstitial;

    public MNGAdsFactory(Context context) {
        this.context = context;
    }

    public static void setMNGAdsSDKFactoryListener(MNGAdsSDKFactoryListener listener) {
        sdkListener = listener;
    }

    /** Reports on the main thread: finished, or failed for an empty network code. */
    public static void initialize(Context context, String networkCode) {
        final MNGAdsSDKFactoryListener listener = sdkListener;
        MAIN.post(() -> {
            if (networkCode == null || networkCode.isEmpty()) {
                listener.onMNGAdsSDKFactoryDidFailInitialization(new IllegalArgumentException("Empty network code"));
            } else {
                initialized = true;
                listener.onMNGAdsSDKFactoryDidFinishInitializing();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setInfeedListener(MNGInfeedListener listener) {
        infeedListener = listener;
    }

    public void setBannerListener(MNGBannerListener listener) {
        bannerListener = listener;
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        interstitialListener = listener;
    }

    /** The placement's own id, after the network code, must not be empty. */
    private Exception placementError() {
        if (placementId == null || placementId.isEmpty() || placementId.endsWith("/")) {
            return new IllegalArgumentException("Empty placement id: " + placementId);
        }
        return null;
    }

    private View placeholder(int width, int height) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(255, 193, 7));
        view.setTextColor(Color.BLACK);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    /** An infeed ad of the frame's size. */
    public void loadInfeed(MAdvertiseInfeedFrame frame) {
        MAIN.post(() -> {
            Exception error = placementError();
            if (error != null) {
                infeedListener.infeedDidFail(error);
            } else {
                ad = placeholder(frame.getWidth(), frame.getHeight());
                infeedListener.infeedDidLoad(ad, 1);
            }
        });
    }

    public void loadBanner(MNGPreference preference) {
        MAIN.post(() -> {
            Exception error = placementError();
            if (error != null) {
                bannerListener.bannerDidFail(error);
            } else {
                int height = Math.round(BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
                ad = placeholder(ViewGroup.LayoutParams.MATCH_PARENT, height);
                bannerListener.bannerDidLoad(ad, 1);
            }
        });
    }

    /** Loads the interstitial; displayInterstitial shows it (this stand-in never shows it by itself). */
    public void loadInterstitial(MNGPreference preference, boolean autoDisplay) {
        MAIN.post(() -> {
            Exception error = placementError();
            if (error != null) {
                interstitialListener.interstitialDidFail(error);
                return;
            }
            ad = placeholder(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            interstitialListener.interstitialDidLoad();
        });
    }

    /** Shows the loaded interstitial in a dialog; dismissing it reports that it disappeared. */
    public boolean displayInterstitial() {
        if (ad == null) {
            return false;
        }
        final MNGInterstitialListener listener = interstitialListener;
        interstitial = new Dialog(context);
        interstitial.setContentView(ad);
        interstitial.setOnDismissListener(dialog -> listener.interstitialDisappear());
        interstitial.show();
        listener.interstitialDidShown();
        return true;
    }

    /** Drops the ad. */
    public void releaseMemory() {
        if (ad != null && ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        ad = null;
        interstitial = null;
    }
}
