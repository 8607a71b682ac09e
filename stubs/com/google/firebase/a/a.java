/*
 * Stand-in for Firebase Analytics, under the short name this app's build gave it. The analytics
 * service is not rebuilt: each event is written to the Android log.
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class a {

    private static a instance;

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Logs an event with its parameters. */
    public void a(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }
}
