/*
 * Chrome client for an LPWebView that handles HTML fullscreen video and page-load progress.
 * Entering fullscreen hides the WebView and the navigation bar, attaches the video view to the
 * activity's decor view and lets the sensor pick the orientation. Leaving fullscreen reverses
 * these steps and restores the saved orientation. Progress updates drive a one-time 'almost
 * loaded' event at a threshold taken from the LPWebView, and at 100 percent they mark the
 * LPWebView as finished so its queued scripts run.
 */
package fr.weldezo.android.lpwebview;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.facebook.react.uimanager.ThemedReactContext;

import fr.weldezo.android.utils.BridgeUtils;

public class LPWebChromeClient extends WebChromeClient {
    private ThemedReactContext context;
    private Integer almostFinishedPercentage;
    private LPWebView webView;
    private boolean webviewAlmostLoaded = false;
    private View fullscreen = null;
    /**
     * Used if fullscreen is left before it was ever entered.
     */
    private int previousOrientationRequested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int estimatedProgress;
    private final WindowInsetsControllerCompat windowInsetsController;

    public LPWebChromeClient(ThemedReactContext context, LPWebView lpWebView) {
        super();
        this.context = context;
        this.webView = lpWebView;
        // A current activity is required at construction. The insets controller is bound to that
        // activity's window and reused for every later fullscreen change.
        windowInsetsController = WindowCompat.getInsetsController(this.context.getCurrentActivity().getWindow(),
                this.context.getCurrentActivity().getWindow().getDecorView());

        // Progress is still 0 here, so this only reads the threshold; the event fires at once only
        // if the threshold is 0 or below.
        this.setAlmostFinishedPercentage(lpWebView.getAlmostFinishedPercentage());
    }

    @Override
    public void onHideCustomView() {
        // API 30 and below use the legacy system UI flags; newer versions go through the insets
        // controller.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            this.context.getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
        }

        // Hide full screen view and show webview
        this.fullscreen.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);

        // Put the screen's orientation back to what it was before video going to fullscreen
        this.context.getCurrentActivity().setRequestedOrientation(this.previousOrientationRequested);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Hide webview
        this.webView.setVisibility(View.GONE);

        // Remove any previous fullscreen view
        if (this.fullscreen != null) {
            ((FrameLayout) context.getCurrentActivity().getWindow().getDecorView()).removeView(this.fullscreen);
        }

        // Hide nav bar
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            this.context.getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } else {
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        }

        // Show fullscreen view
        this.fullscreen = view;
        ((FrameLayout) context.getCurrentActivity().getWindow().getDecorView()).addView(this.fullscreen, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.fullscreen.setVisibility(View.VISIBLE);

        // Let the sensor choose the orientation while in fullscreen
        this.previousOrientationRequested = this.context.getCurrentActivity().getRequestedOrientation();
        this.context.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        this.estimatedProgress = newProgress;

        this.checkIfAlmostLoaded();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A blank 10x10 bitmap replaces the default poster that WebView draws before a video
        // starts.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    /*
     * WEBVIEW 'ALMOST LOADED' EVENT
     */

    public void setAlmostFinishedPercentage(Integer value) {
        almostFinishedPercentage = value;
        if (almostFinishedPercentage == null) {
            almostFinishedPercentage = 80;
        }

        this.checkIfAlmostLoaded();
    }

    private void checkIfAlmostLoaded() {
        // webviewAlmostLoaded is never reset, so the event fires at most once per client, even
        // when later pages load.
        if (!this.webviewAlmostLoaded && this.estimatedProgress >= this.almostFinishedPercentage) {
            // We send the event to JS only one time.
            this.webviewAlmostLoaded = true;
            BridgeUtils.sendEventToJavascript(this.webView, this.context, "onLPLoadingAlmostFinished", null);
        }

        // Runs on every 100 percent update and flushes the LPWebView's queued scripts; repeated
        // calls find the queue empty.
        if (this.estimatedProgress == 100) {
            this.webView.setDidFinishLoading(true);
        }
    }

}
