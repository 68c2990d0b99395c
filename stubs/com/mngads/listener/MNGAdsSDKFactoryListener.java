/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.listener;

import com.mngads.models.BlueStackInitializationStatus;

public interface MNGAdsSDKFactoryListener {
    void onMNGAdsSDKFactoryDidFinishInitializing();

    void onMNGAdsSDKFactoryDidFailInitialization(Exception error);

    void onMNGAdsSDKFactoryAdapterInitializationStatus(BlueStackInitializationStatus status);
}
