/*
 * Package-private guards around the native log calls that GCloudLog uses. Any Throwable from Jni
 * turns into a false return instead of an exception.
 */
package com.jalnovel.gcloud.gem.log;

final class JniWrapper {
    public static boolean logWrite2(int logLevel, String msg) {
        boolean success = true;
        try {
            Jni.logWrite2(logLevel, msg);
        } catch (Throwable e) {
           success = false;
        }
        return success;
    }

    public static boolean setLogLevel(int logLevel) {
        boolean success = true;
        try {
            Jni.setLogLevel(logLevel);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }
}
