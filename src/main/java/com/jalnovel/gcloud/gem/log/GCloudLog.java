/*
 * Defines log levels 0 to 5 and routes each message to the native log writer in the same package.
 * Class initialization first sets the native level to debug, then each level method writes its
 * text through logWrite2 and ignores whether the write succeeded.
 */
package com.jalnovel.gcloud.gem.log;

public class GCloudLog {

    public final static int LOG_LEVEL_DEBUG = 0;
    public final static int LOG_LEVEL_INFO = 1;
    public final static int LOG_LEVEL_WARNING = 2;
    public final static int LOG_LEVEL_EVENT = 3;
    public final static int LOG_LEVEL_ERROR = 4;
    public final static int LOG_LEVEL_NONE = 5;

    static {
        // Runs once, when the class is first used, so the native level is set before the first
        // write; a failed call is not detected here.
        JniWrapper.setLogLevel(LOG_LEVEL_DEBUG);
    }

    public static void println(int priority, String tag, String msg) {
        // The tag is wrapped in brackets before the message: println(2, "Pay", "x") writes
        // "[Pay]x" at warning level. LOG_LEVEL_NONE and any unlisted value match no case, so
        // nothing is written.
        switch (priority) {
            case LOG_LEVEL_DEBUG:
                d("[" + tag + "]" + msg);
                break;
            case LOG_LEVEL_INFO:
                i("[" + tag + "]" + msg);
                break;
            case LOG_LEVEL_WARNING:
                w("[" + tag + "]" + msg);
                break;
            case LOG_LEVEL_EVENT:
                e("[" + tag + "]" + msg);
                break;
            case LOG_LEVEL_ERROR:
                f("[" + tag + "]" + msg);
                break;
        }
    }

    public static void d(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_DEBUG, msg);
    }

    public static void i(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_INFO, msg);
    }

    public static void w(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_WARNING, msg);
    }

    /**
     * e writes at LOG_LEVEL_EVENT, 3, and f writes at LOG_LEVEL_ERROR, 4, matching the EVENT and
     * ERROR cases in println.
     */
    public static void e(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_EVENT, msg);
    }

    public static void f(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_ERROR, msg);
    }

}
