/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.models;

/** An ad network adapter's initialisation status; this stand-in reports none. */
public class BlueStackInitializationStatus {
}
