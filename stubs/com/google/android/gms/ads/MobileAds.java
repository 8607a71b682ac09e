/*
 * Stand-in for Google Mobile Ads' initialiser. The ad service is not rebuilt: this only keeps the
 * app id it is given.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
