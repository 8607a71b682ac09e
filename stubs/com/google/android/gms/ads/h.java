/*
 * Stand-in for Google Mobile Ads' initialiser, under the short name this app's build gave it. The
 * ad service is not rebuilt: this only keeps the app id it is given.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    static String appId;

    public static void a(Context context, String applicationId) {
        appId = applicationId;
    }
}
