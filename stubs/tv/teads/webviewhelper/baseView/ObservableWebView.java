/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.webviewhelper.baseView;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** A web view that tells its listeners when it scrolls. */
public class ObservableWebView extends WebView {
    public interface OnScrollListener {
        void onScroll(int scrollX, int scrollY);
    }

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public ObservableWebView(Context context) {
        super(context);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScroll(l, t);
        }
    }
}
