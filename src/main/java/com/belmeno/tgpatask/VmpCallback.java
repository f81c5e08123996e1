/*
 * Callback through which a finished task hands back its JSON result.
 */
package com.belmeno.tgpatask;

/**
 * Receives a task's result as JSON.
 */
public interface VmpCallback {
    void notifySystemInfo(String json);
}
