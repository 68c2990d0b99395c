/*
 * Hosts a Madvertise infeed ad inside a React Native view. The applicationId, placementId and
 * keyword props arrive through setters that each call initAd, which does nothing until all three
 * are set and an activity is available. initAd then initialises the SDK through MadvertiseUtils
 * when needed and calls loadAd. loadAd replaces the held MNGAdsFactory and, on a later UI-thread
 * turn, requests an infeed sized to the current width; it swaps the loaded view in and reports
 * onSuccess or onFailure to JavaScript. Detaching releases the factory, and attaching again after
 * that reloads the ad.
 */
package fr.weldezo.android.madvertise;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGInfeedListener;
import com.mngads.util.MAdvertiseInfeedFrame;
import com.mngads.util.MNGPreference;

import fr.weldezo.android.R;
import fr.weldezo.android.utils.BridgeUtils;

public class MadvertiseAdView extends RelativeLayout{

    /**
     * Factory of the current load; null before the first load and after releaseMemory, and the
     * posted step in loadAd checks for that.
     */
    private MNGAdsFactory factory;
    /**
     * The ad view currently added as a child, so the next successful load can remove it.
     */
    private View adView;

    private ThemedReactContext context;
    private String applicationId;
    private String placementId;
    private String keyword;
    /**
     * Set only when a setter replaces a non-null value with a different one: "a" then "b" sets the
     * flag, while null then "a" does not.
     */
    private boolean applicationIdHasChanged;
    private boolean placementIdHasChanged;

    private boolean alreadyBeenDetached; // once detached, the ad is reloaded when attached again

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing happens on the first attach, because the prop setters start loading.
        if (alreadyBeenDetached){
            initAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The factory is released before the flag is set, so a later attach starts a fresh load.
        releaseMemory();
        alreadyBeenDetached = true;
        super.onDetachedFromWindow();
    }

    public MadvertiseAdView(Context context) {
        super(context);
        init(context);
    }

    public MadvertiseAdView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The cast means this view can only be built with a ThemedReactContext; any other Context
        // throws ClassCastException.
        this.context = (ThemedReactContext) context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.madvertise_adview, this, true);
    }

    /**
     * Measures at the view's current exact size and lays out again, so children added outside
     * React Native's layout pass, such as the loaded ad, get a size and position.
     */
    private final Runnable measureAndLayout = () -> {
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
        );
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posted so the manual measure and layout run after the current pass rather than inside
        // it.
        post(measureAndLayout);
    }

    public void initAd() {
        // The manager turns a null keyword into "", so keyword is non-null once that prop has been
        // sent.
        if (applicationId != null && placementId != null && keyword != null && context.getCurrentActivity() != null) {
            // An id changed: the SDK is initialised again for the current application id before
            // loading, and the change is taken into account once.
            if (placementIdHasChanged || applicationIdHasChanged) {
                placementIdHasChanged = false;
                applicationIdHasChanged = false;
                MadvertiseUtils.initMadvertise(context.getCurrentActivity(), applicationId, new MadvertiseUtils.OnInitMadvertise() {
                    @Override
                    public void onSuccess() {
                        Log.d(this.getClass().getSimpleName(), "Madvertise init with success");
                        loadAd();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(this.getClass().getSimpleName(), "Madvertise infeed load failed : " + applicationId + "/" + placementId + " : error init SDK : " + e);
                        BridgeUtils.sendEventToJavascript(MadvertiseAdView.this, context, MadvertiseAdViewManager.ON_FAILURE_EVENT, null);
                    }
                });
            } else if (!placementIdHasChanged && !applicationIdHasChanged) {
                // With no id change: if the SDK is initialised and no factory is held (for example
                // after a detach released it), the ad loads directly. Otherwise the SDK is
                // initialised again first.
                if (MNGAdsFactory.isInitialized() && factory == null) {
                    loadAd();
                } else {
                    MadvertiseUtils.initMadvertise(context.getCurrentActivity(), applicationId, new MadvertiseUtils.OnInitMadvertise() {
                        @Override
                        public void onSuccess() {
                            Log.d(this.getClass().getSimpleName(), "Madvertise init with success");
                            loadAd();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e(this.getClass().getSimpleName(), "Madvertise infeed load failed : " + applicationId + "/" + placementId + " : error init SDK : " + e);
                            BridgeUtils.sendEventToJavascript(MadvertiseAdView.this, context, MadvertiseAdViewManager.ON_FAILURE_EVENT, null);
                        }
                    });
                }
            }
        }
    }

    private void loadAd() { // infeed
        if (context == null || context.getCurrentActivity() == null) {
            return;
        }
        // Example: applicationId "123" and placementId "456" give "/123/456".
        String adSlot = "/" + applicationId + "/" + placementId;
        // A factory still held from an earlier load is released before it is replaced.
        releaseMemory();
        factory = new MNGAdsFactory(context.getCurrentActivity());
        factory.setPlacementId(adSlot);
        MNGPreference mngPreference = new MNGPreference();
        mngPreference.setKeyword(keyword);

        // The listener and the load request wait for a later turn of the UI thread; releaseMemory
        // may run in between, hence the null check.
        post(() -> {
            if (factory == null) { // if, between the beginning of the method and here, the memory has been released
                return;
            }
            factory.setInfeedListener(new MNGInfeedListener() {
                @Override
                public void infeedDidLoad(View bannerView, int totalNumber) {
                    Log.e(this.getClass().getSimpleName(), "Madvertise infeed load success : " + applicationId + "/" + placementId);
                    // The ad shown before, if any, gives way to the new one.
                    removeView(adView);
                    adView = bannerView;
                    addView(bannerView);
                    // Triggers the posted measureAndLayout so the new child gets sized.
                    requestLayout();
                    BridgeUtils.sendEventToJavascript(MadvertiseAdView.this, context, MadvertiseAdViewManager.ON_SUCCESS_EVENT, null);
                }

                @Override
                public void infeedDidFail(Exception e) {
                    Log.e(this.getClass().getSimpleName(), "Madvertise infeed load failed : " + applicationId + "/" + placementId + " : " + e);
                    BridgeUtils.sendEventToJavascript(MadvertiseAdView.this, context, MadvertiseAdViewManager.ON_FAILURE_EVENT, null);

                }
            });

            // The width is read when this step runs; before the view has been laid out it is 0.
            MAdvertiseInfeedFrame mAdvertiseInfeedFrame = new MAdvertiseInfeedFrame(getWidth(), "ratio-16-9");
            factory.loadInfeed(mAdvertiseInfeedFrame);
        });
    }

    /**
     * A second call does nothing, because the field is nulled after the first one.
     */
    public void releaseMemory() {
        if (factory != null) {
            factory.releaseMemory();
            factory = null;
        }
    }

    public void setApplicationId(String applicationId) {
        // A change to null also counts: the old value "a" and the new value null set the flag.
        if (this.applicationId != null && !this.applicationId.equals(applicationId)) {
            applicationIdHasChanged = true;
        }
        this.applicationId = applicationId;
        initAd();
    }

    public void setPlacementId(String placementId) {
        if (this.placementId != null && !this.placementId.equals(placementId)) {
            placementIdHasChanged = true;
        }
        this.placementId = placementId;
        initAd();
    }

    /**
     * No change flag is kept for the keyword, so a new keyword alone follows initAd's other
     * branch.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        initAd();
    }

}
