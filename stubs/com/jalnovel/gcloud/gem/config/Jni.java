package com.jalnovel.gcloud.gem.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GEM native library's config part (the vendor's native library is not part of
 * this project). Values are held in one map by key: a key's first lookup stores the default its
 * caller passes, and later lookups answer that value. A lookup of another type than the stored
 * value throws, and JniWrapper then answers the caller's default.
 */
final class Jni {
    private static final Map<String, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(String key, T defaultValue) {
        if (!values.containsKey(key)) values.put(key, defaultValue);
        return (T) values.get(key);
    }

    static boolean getBool(String key, boolean defaultValue) {
        return get(key, (Boolean) defaultValue);
    }

    static double getDouble(String key, double defaultValue) {
        return get(key, (Double) defaultValue);
    }

    static int getInt(String key, int defaultValue) {
        return get(key, (Integer) defaultValue);
    }

    static long getLong(String key, long defaultValue) {
        return get(key, (Long) defaultValue);
    }

    static String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }
}
