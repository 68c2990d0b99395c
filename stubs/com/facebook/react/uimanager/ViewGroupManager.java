/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** Manager of a view that holds children. */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
    /** True when the view lays out its children itself. */
    public boolean needsCustomLayoutForChildren() {
        return false;
    }
}
