/*
 * Reads an Android system property by calling SystemProperties.get through reflection.
 */
package com.belmeno.mgpa.toolkit.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties.
 */
public class SysProperty {
    /**
     * def when the property is unset or cannot be read.
     */
    public static String getProp(String key, String def) {
        try {
            // The method is looked up on each call; any failure, e.g. the class missing off the
            // device, falls back to def.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
