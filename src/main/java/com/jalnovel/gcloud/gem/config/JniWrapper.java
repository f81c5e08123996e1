/*
 * Static typed getters that read a keyed setting through Jni and fall back to the caller's default
 * value when the call fails. Each method is a separate pass-through, so a failed lookup never
 * raises an error to the caller.
 */
package com.jalnovel.gcloud.gem.config;

public class JniWrapper {
    public static boolean getBool(String key, boolean defaultValue) {
        try {
            return Jni.getBool(key, defaultValue);
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return Jni.getDouble(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return Jni.getInt(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return Jni.getLong(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * A null defaultValue is returned as is when the call fails, so callers that pass null must
     * handle a null result.
     */
    public static String getString(String key, String defaultValue) {
        try {
            return Jni.getString(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
