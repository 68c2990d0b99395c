/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

import android.content.Context;
import android.view.View;

/** An empty view placed where the ad may show, to know when that place is seen. */
public class AdOpportunityTrackerView extends View {
    public AdOpportunityTrackerView(Context context) {
        super(context);
    }
}
