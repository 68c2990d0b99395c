/*
 * Registers MadvertiseBannerView with React Native under the name MadvertiseBannerView. It creates
 * the views, forwards the applicationId, placementId and keyword props to their setters, exports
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

public class MadvertiseBannerViewManager extends ViewGroupManager<MadvertiseBannerView> {

    private static final String CLASS = "MadvertiseBannerView";

    /**
     * Event names that MadvertiseBannerView sends through BridgeUtils after a banner load succeeds
     * or fails.
     */
    public static final String ON_SUCCESS_EVENT = "onSuccess";
    public static final String ON_FAILURE_EVENT = "onFailure";

    @Override
    protected MadvertiseBannerView createViewInstance(ThemedReactContext reactContext) {
        return new MadvertiseBannerView(reactContext);
    }

    @Override
    public void onDropViewInstance(MadvertiseBannerView view) {
        super.onDropViewInstance(view);
        // Releases the factory even if the view was never detached from its window.
        view.releaseMemory();
    }

    @ReactProp(name = "applicationId")
    public void setApplicationId(MadvertiseBannerView view, String applicationId) {
        view.setApplicationId(applicationId);
    }

    @ReactProp(name = "placementId")
    public void setPlacementId(MadvertiseBannerView view, String placementId) {
        view.setPlacementId(placementId);
    }

    @ReactProp(name = "keyword")
    public void setKeyword(MadvertiseBannerView view, String keyword) {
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
        // Returning false leaves the layout of this view's children to React Native, unlike the
        // infeed manager, which returns true.
        return false;
    }

}
