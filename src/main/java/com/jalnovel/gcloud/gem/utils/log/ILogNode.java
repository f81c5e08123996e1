/*
 * Contract for one destination that log lines are printed to.
 */
package com.jalnovel.gcloud.gem.utils.log;

/**
 * A log output; priority is an android.util.Log priority.
 */
public interface ILogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
