/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.uimanager;

import android.view.View;

/** Manager of a view without React children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
