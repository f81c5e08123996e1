/*
 * Static holder of the application context that other helpers, such as SharedPrefUtil and
 * TransceiverHelper, read.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;

/**
 * Holds the application context that the SDK's entry hands over with init; null until then.
 */
public class AppUtil {
    private static Context appContext;

    public static void init(Context context) {
        // Storing getApplicationContext rather than the passed context keeps no activity alive; a
        // null context throws here.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The game's package name, or "" before init.
     */
    public static String getGamePackageName() {
        return appContext == null ? "" : appContext.getPackageName();
    }
}
