package fr.weldezo.android.migration.fromV7;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * Reads what the previous native version (v7) of the app kept in its default preferences file,
 * so that javascript can carry it over.
 */
public class MigrationFromV7Module extends ReactContextBaseJavaModule {
    private static final String CLASS = "MigrationFromV7Module";

    public MigrationFromV7Module(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return CLASS;
    }

    /**
     * Resolves with every string, boolean and number of the file; an empty map where there is none.
     */
    @ReactMethod
    public void getPreferences(Promise promise) {
        Context context = getReactApplicationContext();
        // packageName + "_preferences" is the file that default shared preferences use. If it is
        // missing, getAll() is empty and the promise resolves with an empty map.
        Map<String, ?> entries = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getAll();
        WritableMap preferences = Arguments.createMap();
        // Keys come in the file's map order; entries of other types, such as string sets, are
        // skipped.
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                preferences.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                preferences.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                preferences.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Number) {
                preferences.putDouble(entry.getKey(), ((Number) value).doubleValue());
            }
        }
        promise.resolve(preferences);
    }
}
