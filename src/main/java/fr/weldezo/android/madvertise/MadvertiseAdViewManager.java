/*
 * Registers MadvertiseAdView with React Native under the name MadvertiseAdView. It creates the
 * views, forwards the applicationId, placementId and keyword props to their setters, exports
 * onSuccess and onFailure as bubbling events, and releases each view's ad factory when React drops
 * it.
 */
package fr.weldezo.android.madvertise;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import fr.weldezo.android.utils.BridgeUtils;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nullable;

public class MadvertiseAdViewManager extends ViewGroupManager<MadvertiseAdView> {

    private static final String CLASS = "MadvertiseAdView";

    /**
     * Event names that MadvertiseAdView sends through BridgeUtils after a load succeeds or fails.
     */
    public static final String ON_SUCCESS_EVENT = "onSuccess";
    public static final String ON_FAILURE_EVENT = "onFailure";

    @Override
    protected MadvertiseAdView createViewInstance(ThemedReactContext reactContext) {
        return new MadvertiseAdView(reactContext);
    }

    @Override
    public void onDropViewInstance(MadvertiseAdView view) {
        super.onDropViewInstance(view);
        // Releases the factory even if the view was never detached from its window.
        view.releaseMemory();
    }

    @ReactProp(name = "applicationId")
    public void setApplicationId(MadvertiseAdView view, String applicationId) {
        view.setApplicationId(applicationId);
    }

    @ReactProp(name = "placementId")
    public void setPlacementId(MadvertiseAdView view, String placementId) {
        view.setPlacementId(placementId);
    }

    @ReactProp(name = "keyword")
    public void setKeyword(MadvertiseAdView view, String keyword) {
        // A null keyword becomes "", so the view's initAd still finds every value set and can
        // load.
        view.setKeyword(keyword == null ? "" : keyword);
    }


    @Override
    public String getName() {
        return CLASS;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return BridgeUtils.getEventMap(Arrays.asList(ON_SUCCESS_EVENT, ON_FAILURE_EVENT));
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // Returning true tells React Native not to lay out this view's children itself; the view's
        // own measureAndLayout places the ad instead.
        return true;
    }

}
