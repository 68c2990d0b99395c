/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A plain overlay on the activity listing the hits sent so far. */
public class Debugger {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static TextView viewer;
    private static Tracker tracker;

    public static void create(Activity activity, Tracker debugged) {
        remove();
        tracker = debugged;
        viewer = new TextView(activity);
        viewer.setBackgroundColor(Color.argb(220, 0, 0, 0));
        viewer.setTextColor(Color.WHITE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(viewer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public static void setViewerVisibility(boolean visible) {
        if (viewer != null) {
            viewer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void remove() {
        if (viewer != null && viewer.getParent() != null) {
            ((ViewGroup) viewer.getParent()).removeView(viewer);
        }
        viewer = null;
    }

    /** Shows the hits sent so far. */
    static void refresh() {
        MAIN.post(() -> {
            if (viewer != null) {
                viewer.setText(String.join("\n", tracker.getSentHits()));
            }
        });
    }
}
