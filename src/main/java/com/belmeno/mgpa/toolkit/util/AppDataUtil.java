/*
 * Static holders for the open ID, debug flag and simulator flag; LogUtil reads the debug flag to
 * decide whether debug output is written.
 */
package com.belmeno.mgpa.toolkit.util;

/**
 * App-level flags shared with the toolkit. The open ID is also persisted as the user ID that
 * SharedPrefUtil.getUserId returns in a later process.
 */
public class AppDataUtil {
    private static String openId = "";
    private static boolean debugMode = false;
    private static boolean isSimulator = false;

    public static void setOpenId(String id) {
        openId = id;
        // Before AppUtil.init the ID is kept in memory only, since SharedPrefUtil.put does nothing
        // without a context.
        SharedPrefUtil.put(SharedPrefUtil.KEY_USER_ID, id);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setIsSimulator(boolean simulator) {
        isSimulator = simulator;
    }
}
