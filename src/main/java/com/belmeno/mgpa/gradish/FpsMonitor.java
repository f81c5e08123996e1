/*
 * Counts the game's frame-rate updates and logs how long after the previous one each arrives.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Watches that the game keeps reporting frame rates.
 */
public class FpsMonitor {
    private static final FpsMonitor INSTANCE = new FpsMonitor();
    private long updates;
    private long lastUpdateTime;

    public static FpsMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so the count and the timestamp stay consistent across threads.
     */
    public synchronized void onFpsUpdate() {
        long now = System.currentTimeMillis();
        updates++;
        // The first update logs a 0 ms gap. Example: updates at 1000 and 1016 ms log 16 for the
        // second.
        LogUtil.debug("fps update %d, %d ms after the last", updates, lastUpdateTime == 0 ? 0 : now - lastUpdateTime);
        lastUpdateTime = now;
    }
}
