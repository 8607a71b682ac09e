/*
 * Stand-in for Google Mobile Ads' ad listener, under the short name this app's build gave it.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

    /** An ad has loaded. */
    public void a() {
    }
}
