/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Makes the views of one JavaScript component and applies its props and commands. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Called by the host: the view takes the React tag as its id, as events name it by that. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /**
     * Called by the host: each prop, in the order JavaScript gives them, is handed to the setter
     * that @ReactProp names for it.
     */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Method> setters = new HashMap<>();
        for (Method setter : getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), setter);
            }
        }
        for (Map.Entry<String, Object> entry : props.toHashMap().entrySet()) {
            Method setter = setters.get(entry.getKey());
            if (setter == null) {
                continue;
            }
            Object value = entry.getValue();
            Class<?> type = setter.getParameterTypes()[1];
            if (value == null && type == boolean.class) {
                value = false;
            } else if (value == null && type == int.class) {
                value = 0;
            } else if (value instanceof Number && (type == int.class || type == Integer.class)) {
                value = ((Number) value).intValue();
            }
            try {
                setter.invoke(this, view, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {
    }

    @Nullable
    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    @Nullable
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    /** Called by the host when JavaScript drops the view. */
    public void onDropViewInstance(T view) {
    }
}
