/* Stand-in for the MNG Ads SDK (an ad service); see MNGAdsFactory and README.md. */
package com.mngads.util;

/** A banner's new size; this stand-in never resizes a banner. */
public class MNGFrame {
}
