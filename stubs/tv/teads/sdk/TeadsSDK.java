/*
 * Stand-in for the Teads SDK and web view helper, an ad service that no registry serves: the
 * members that LPWebView and LPObservableWebView call or override. It serves no real ads: every
 * ad is a placeholder view, one solid shape with the word "Ad", of a 16:9 creative. See README.md.
 */
package tv.teads.sdk;

import android.content.Context;

public final class TeadsSDK {
    public static final TeadsSDK INSTANCE = new TeadsSDK();

    private TeadsSDK() {
    }

    public InReadAdPlacement createInReadPlacement(Context context, int pid, AdPlacementSettings settings) {
        return new InReadAdPlacement(context, pid);
    }
}
