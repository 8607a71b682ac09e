/*
 * Stand-in for Google Mobile Ads' ad listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad has loaded. */
    public void onAdLoaded() {
    }
}
