/*
 * Static wrappers over android.util.Log error and info logging that take the caller's tag.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

public abstract class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
