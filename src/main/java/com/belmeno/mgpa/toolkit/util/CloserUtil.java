/*
 * Closes any AutoCloseable without letting an exception reach the caller.
 */
package com.belmeno.mgpa.toolkit.util;

public class CloserUtil {
    /**
     * Closes quietly; null is ignored and a failure to close is swallowed.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
