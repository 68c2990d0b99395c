/*
 * WebView subclass that reports each scroll change to the React side. It tags each event as
 * downward or upward by comparing the vertical offsets, and attaches the current offsets and the
 * content height. The owning LPWebView is the target of these events and the React context is used
 * to send them; both are set once, at construction.
 */
package fr.weldezo.android.lpwebview;

import android.content.Context;
import android.graphics.Color;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;

import fr.weldezo.android.utils.BridgeUtils;

import java.util.HashMap;
import java.util.Map;

import tv.teads.webviewhelper.baseView.ObservableWebView;

/**
 * Observable WebView. Extends Teads WebView
 */
public class LPObservableWebView extends ObservableWebView implements LifecycleEventListener {

    private ThemedReactContext context;
    private LPWebView lpWebView;

    /**
     * The context must be a ThemedReactContext, because init casts it; any other Context throws
     * ClassCastException.
     */
    public LPObservableWebView(Context context, LPWebView lpWebView) {
        super(context);
        this.init(context, lpWebView);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Map<String, Integer> scrollEvent = new HashMap<String, Integer>();
        scrollEvent.put("x", scrollX);
        scrollEvent.put("y", scrollY);
        scrollEvent.put("height", this.getContentHeight());

        // Direction depends only on the vertical offset. Going from 100 to 140 sends
        // onLPScrollDown. Going from 140 to 100, or a purely horizontal scroll where y stays the
        // same, sends onLPScrollUp.
        if (scrollY > oldScrollY) {
            BridgeUtils.sendEventToJavascript(lpWebView, context, "onLPScrollDown", scrollEvent);
        } else {
            BridgeUtils.sendEventToJavascript(lpWebView, context, "onLPScrollUp",  scrollEvent);
        }

        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

    }

    /*
     * INITIALIZATION
     */

    private void init(Context context, LPWebView lpWebView) {
        this.lpWebView = lpWebView;
        this.context = (ThemedReactContext) context;

        /*
         * Make the webview almost transparent (used in conjunction with Teads)
         */
        setBackgroundColor(Color.argb(1, 1, 1, 1));
    }

    /*
     * LIFECYCLE EVENT LISTENER
     */

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {

    }
}
