/*
 * Stand-in for Google Mobile Ads' ad request and its builder. The ad service is not rebuilt.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
