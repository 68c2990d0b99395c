/*
 * Exposes RadaeePDFView to React Native under the name "RadaeePDFView". Props arrive one at a time
 * and are forwarded to the view's setters, and the view opens the document only once both path and
 * initPosition are set. The five bubbling event names the view emits are declared here. Dropping a
 * view calls destroy first, so library resources are closed before React Native releases it.
 */
package fr.weldezo.android.radaee;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import fr.weldezo.android.utils.BridgeUtils;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RadaeePDFViewManager extends SimpleViewManager<RadaeePDFView> {

    /**
     * Package-private so RadaeePDFView can emit these names; each must also appear in the exported
     * event map below.
     */
    static final String ON_PAGE_CHANGE_EVENT = "onPageChange";
    static final String ON_SUCCESS_EVENT = "onSuccess";
    static final String ON_FAILURE_EVENT = "onFailure";
    static final String ON_TAP_EVENT = "onTap";
    static final String ON_CLICK_LINK = "onClickLink";
    private static final String REACT_CLASS = "RadaeePDFView";


    @Override
    public void onDropViewInstance(@Nonnull RadaeePDFView view) {
        // The reader is closed before the base class releases the view.
        view.destroy();
        super.onDropViewInstance(view);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RadaeePDFView createViewInstance(ThemedReactContext reactContext) {
        // Passing the ThemedReactContext matters, because the view casts its context to that type.
        return new RadaeePDFView(reactContext);
    }

    @ReactProp(name = "initPosition")
    public void setInitPosition(RadaeePDFView view, int position) {
        view.setInitPosition(position);
    }

    @ReactProp(name = "path")
    public void setPath(RadaeePDFView view, String path) {
        view.setPath(path);
    }

    /**
     * A Boolean, so a cleared prop arrives as null, which setNavigationMode reads as false.
     */
    @ReactProp(name = "lowMemoryMode")
    public void setNavigationMode(RadaeePDFView view, Boolean lowMemoryMode) {
        view.setNavigationMode(lowMemoryMode);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers the same five names that RadaeePDFView sends through BridgeUtils.
        return BridgeUtils.getEventMap(Arrays.asList(
                ON_PAGE_CHANGE_EVENT,
                ON_SUCCESS_EVENT,
                ON_FAILURE_EVENT,
                ON_TAP_EVENT,
                ON_CLICK_LINK
        ));
    }
}
