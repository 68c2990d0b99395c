/*
 * Wraps SDK initialization in a two-method callback. initMadvertise installs a static factory
 * listener first and then starts initialization, and the listener forwards completion or failure
 * to the caller's callback. Adapter status reports are ignored.
 */
package fr.weldezo.android.madvertise;

import android.content.Context;

import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.models.BlueStackInitializationStatus;

public abstract class MadvertiseUtils {
    public interface OnInitMadvertise {
        void onSuccess();
        void onFailure(Exception error);
    }

    public static void initMadvertise(Context context, String networkCode, final OnInitMadvertise callback) {
        // The listener is installed before initialize so that completion cannot be reported before
        // anything is listening; it replaces any listener set earlier.
        MNGAdsFactory.setMNGAdsSDKFactoryListener(new MNGAdsSDKFactoryListener() {
            @Override
            public void onMNGAdsSDKFactoryDidFinishInitializing() {
                callback.onSuccess();
            }

            @Override
            public void onMNGAdsSDKFactoryDidFailInitialization(Exception error) {
                callback.onFailure(error);
            }

            @Override
            public void onMNGAdsSDKFactoryAdapterInitializationStatus(BlueStackInitializationStatus blueStackInitializationStatus) {

            }
        });
        // With a null context the listener is still replaced, but initialization is not started,
        // so this call never triggers the callback itself.
        if (context != null) {
            MNGAdsFactory.initialize(context, networkCode);
        }
    }
}
