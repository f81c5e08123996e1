/*
 * Reads and writes strings in a private preferences file, fetched fresh from AppUtil's context on
 * each call. KEY_USER_ID is the slot that AppDataUtil.setOpenId fills.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SDK's own preferences file. Before AppUtil.init, put does nothing and get
 * returns the default.
 */
public class SharedPrefUtil {
    private static final String PREF_NAME = "mgpa_pref";
    static final String KEY_USER_ID = "user_id";

    private static SharedPreferences prefs() {
        Context context = AppUtil.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background, so a get right after still sees the new
            // value in memory.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static String get(String key, String def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getString(key, def);
    }

    public static String getUserId() {
        return get(KEY_USER_ID, "");
    }
}
