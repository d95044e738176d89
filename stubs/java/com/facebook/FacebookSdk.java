package com.facebook;

import android.content.Context;

/**
 * Plain stand-in for the Facebook SDK, a sign-in service that calls Facebook's servers when it is
 * started: it only keeps the application context that the app hands it at its start.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
