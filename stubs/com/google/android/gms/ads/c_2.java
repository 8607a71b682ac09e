/*
 * Stand-in for Google Mobile Ads' ad request and its builder (c_2.a), under the short names this
 * app's build gave them. The ad service is not rebuilt.
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a {

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
