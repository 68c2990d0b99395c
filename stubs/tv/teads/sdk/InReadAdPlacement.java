/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.teads.sdk.renderer.InReadAdView;

/** Fills each request with a placeholder ad, on the main thread; a pid that is not positive gets none. */
public class InReadAdPlacement {
    private static final float CREATIVE_RATIO = 16f / 9f;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int pid;

    InReadAdPlacement(Context context, int pid) {
        this.context = context;
        this.pid = pid;
    }

    public void requestAd(AdRequestSettings settings, InReadAdListener listener) {
        main.post(() -> {
            if (pid <= 0) {
                listener.onFailToReceiveAd("No ad for placement " + pid);
                return;
            }
            listener.adOpportunityTrackerView(new AdOpportunityTrackerView(context));
            listener.onAdReceived(new InReadAdView(context), new AdRatio(CREATIVE_RATIO));
        });
    }
}
