/*
 * Guards each Jni report-event and log-callback call so that any failure becomes a return value,
 * never a thrown error. createReportEvent gives a long event handle that the add methods, report
 * and destroyReportEvent take as their first argument. Every method except createReportEvent
 * returns true on success and false on failure.
 */
package com.jalnovel.gcloud.gem.jni;

import com.jalnovel.gcloud.gem.utils.Logger;

public final class JniWrapper {
    /**
     * Returned by createReportEvent when creation fails; the other methods do not check for it and
     * pass it through to Jni unchanged.
     */
    public static final long INVALID_EVENT = 0L;

    /**
     * This is the only method here that logs its own failure, through Logger.d with the throwable,
     * before returning false.
     */
    public static boolean GSDKLogCallback(String log) {
        boolean success = true;
        try {
            Jni.GSDKLogCallback(log);
        } catch (Throwable e) {
            Logger.d("GSDKLogCallback failed", e);
            //日志回调失败，不影响runtime
            success = false;
        }
        return success;
    }

    /**
     * Key, value and event handle go through unchanged; any Throwable from Jni.addIL becomes
     * false, so a failed add is silent unless the caller checks the result.
     */
    public static boolean addIL(long event, int key, long value) {
        boolean success = true;
        try {
            Jni.addIL(event, key, value);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    public static boolean addIS(long event, int key, String value) {
        boolean success = true;
        try {
            Jni.addIS(event, key, value);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    public static boolean addSS(long event, String key, String value) {
        boolean success = true;
        try {
            Jni.addSS(event, key, value);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * On failure the caller gets INVALID_EVENT, 0, rather than an exception, and must compare
     * against it before adding values or reporting.
     */
    public static long createReportEvent(int id, String name) {
        try {
            return Jni.createReportEvent(id, name);
        } catch (Throwable e) {
            return INVALID_EVENT;
        }
    }

    public static boolean destroyReportEvent(long reportEvent) {
        boolean success = true;
        try {
            Jni.destroyReportEvent(reportEvent);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    public static boolean report(long reportEvent) {
        boolean success = true;

        try {
            Jni.report(reportEvent);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }


}
