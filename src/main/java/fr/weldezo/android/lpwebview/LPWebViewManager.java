/*
 * Exposes the LPWebView native view to React Native under the name LPWebView. The bridge creates
 * instances through createViewInstance, passes each JavaScript prop to the matching LPWebView
 * setter through the @ReactProp methods, and destroys the view when it is dropped. The event name
 * constants are registered as bubbling events so LPWebView can emit them to JavaScript. JavaScript
 * sends a command by name, getCommandsMap turns that name into an integer id, and receiveCommand
 * switches on the id to call the matching LPWebView method.
 */
package fr.weldezo.android.lpwebview;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import fr.weldezo.android.utils.BridgeUtils;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LPWebViewManager extends SimpleViewManager<LPWebView> {

    /**
     * Name by which JavaScript refers to this native component, returned by getName.
     */
    private static final String REACT_CLASS = "LPWebView";

    /**
     * Names of the events LPWebView emits; all nine are passed to BridgeUtils.getEventMap in
     * getExportedCustomBubblingEventTypeConstants.
     */
    static final String ON_FINISH_LOADING = "onLPLoadingFinish";
    static final String ON_START_LOADING = "onLPLoadingStart";
    static final String ON_SCROLL_UP = "onLPScrollUp";
    static final String ON_SCROLL_DOWN = "onLPScrollDown";
    static final String ON_LOADING_ALMOST_FINISHED = "onLPLoadingAlmostFinished";
    static final String ON_FAIL_LOADING = "onLPError";
    static final String ON_SHOULD_START_LOAD_WITH_REQUEST = "onLPShouldStartLoadWithRequest";
    static final String ON_NAVIGATION_STATE_CHANGE = "onLPNavigationStateChange";
    static final String ON_MESSAGE_ACTION = "onLPMessage";


    /*
     * COMMANDS ID
     *
     */
    public static final int COMMAND_SHOULD_OVERRIDE_WITH_RESULT = 7;
    public static final int COMMAND_ON_PAUSE                    = 8;
    public static final int COMMAND_ON_RESUME                   = 9;

    @Override
    protected LPWebView createViewInstance(ThemedReactContext reactContext) {
        return new LPWebView(reactContext);
    }

    @Override
    public void onDropViewInstance(@Nonnull LPWebView view) {
        super.onDropViewInstance(view);
        // Runs after the base class handling, so LPWebView's own teardown happens each time React
        // removes the component.
        view.destroy();
    }


    @ReactProp(name = "source")
    public void setSource(LPWebView webView, ReadableMap source) {
        // Each prop setter below runs when JavaScript sets or changes that prop, and passes the
        // value straight to LPWebView; boxed Integer props arrive as null when the prop is unset.
        webView.setSource(source);
    }
    @ReactProp(name = "fontSizePercentage")
    public void setFontSizePercentage(LPWebView webview, Integer value) {
        webview.setFontSizePercentage(value);
    }
    @ReactProp(name = "almostFinishedPercentage")
    public void setAlmostFinishedPercentage(LPWebView webView, Integer value) {
        webView.setAlmostFinishedPercentage(value);
    }
    @ReactProp(name = "javaScriptEnabled")
    public void setJavascriptEnabled(LPWebView webView, boolean value) {
        webView.setJavaScriptEnabled(value);
    }

    @ReactProp(name = "teadsInfo")
    public void setTeadsInfo(LPWebView webView, ReadableMap value) {
        webView.setTeadsInfo(value);
    }
    @ReactProp(name = "autoplayVideo")
    public void setAutoplayVideo (LPWebView webview, boolean value) {
        webview.setAutoplayVideo(value);
    }
    @ReactProp(name = "taboola")
    public void setTaboola(LPWebView webView, boolean value) {
        webView.setTaboola(value);
    }
    @ReactProp(name = "isVisible")
    public void setVisibility(LPWebView webView, boolean value) {
        webView.setVisibility(value);
    }


    @Override
    @Nullable
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // The list order does not matter; adding a new event needs both a constant above and an
        // entry here.
        return BridgeUtils.getEventMap(Arrays.asList(
                ON_MESSAGE_ACTION,
                ON_NAVIGATION_STATE_CHANGE,
                ON_START_LOADING,
                ON_FINISH_LOADING,
                ON_FAIL_LOADING,
                ON_SHOULD_START_LOAD_WITH_REQUEST,
                ON_SCROLL_DOWN,
                ON_SCROLL_UP,
                ON_LOADING_ALMOST_FINISHED
        ));
    }


    @Override
    public void receiveCommand(
            LPWebView root,
            int commandId,
            @Nullable ReadableArray args
    ) {
        // The base class gets the command first; this class then handles the ids it knows.
        super.receiveCommand(root, commandId, args);
        // Ids must match the values in getCommandsMap, because JavaScript sends the number found
        // there; an id with no case here is ignored.
        switch (commandId) {
            case 6:
                // The script to run is the first element of the argument array.
                root.injectJavaScript(args.getString(0));
                break;
            case COMMAND_SHOULD_OVERRIDE_WITH_RESULT:
                // The whole argument array goes to LPWebView, together with the view itself.
                root.shouldOverrideWithResult(root, args);
                break;
            case COMMAND_ON_PAUSE:
                root.onPause();
                break;
            case COMMAND_ON_RESUME:
                root.onResume();
                break;
        }
    }

    @Override
    public Map<String,Integer> getCommandsMap() {
        // Example: JavaScript sends "onPause", which resolves to 8, and receiveCommand then calls
        // root.onPause().
        return MapBuilder.of(
                "injectJavaScript", 6,
                "shouldOverrideWithResult", COMMAND_SHOULD_OVERRIDE_WITH_RESULT,
                "onPause", COMMAND_ON_PAUSE,
                "onResume", COMMAND_ON_RESUME
        );
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
