package com.jalnovel.gcloud.gem.log;

/**
 * Both methods return false instead of throwing when native code fails, so logging never raises an
 * error to its caller.
 */
final class JniWrapper {
    public static boolean logWrite2(int i, String str) {
        boolean success = true;
        try {
            Jni.logWrite2(i, str);
        } catch (Throwable e) {
           success = false;
        }
        return success;
    }

    public static boolean setLogLevel(int i) {
        boolean success = true;
        try {
            Jni.setLogLevel(i);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }
}
