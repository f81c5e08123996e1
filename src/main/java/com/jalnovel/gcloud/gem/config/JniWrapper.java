package com.jalnovel.gcloud.gem.config;

/**
 * Each getter hands back the caller's default if the native lookup throws. Catching Throwable also
 * covers Errors, so callers always get a value.
 */
public class JniWrapper {
    public static boolean getBool(String str, boolean bool) {
        try {
            return Jni.getBool(str, bool);
        } catch (Throwable th) {
            return bool;
        }
    }

    public static double getDouble(String str, double doubleData) {
        try {
            return Jni.getDouble(str, doubleData);
        } catch (Throwable e) {
            return doubleData;
        }
    }

    public static int getInt(String str, int n) {
        try {
            return Jni.getInt(str, n);
        } catch (Throwable e) {
            return n;
        }
    }

    public static long getLong(String str, long l) {
        try {
            return Jni.getLong(str, l);
        } catch (Throwable e) {
            return l;
        }
    }

    public static String getString(String str, String defaultValue) {
        try {
            return Jni.getString(str, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
