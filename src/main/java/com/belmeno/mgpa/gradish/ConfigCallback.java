/*
 * Callback through which ConfigLoader reports a load. It runs on the loader's own thread, not the
 * caller's.
 */
package com.belmeno.mgpa.gradish;

public interface ConfigCallback {
    /**
     * content is the downloaded config on VMP_SUCCESS, otherwise null. Returns whether the
     * content was taken.
     */
    boolean onResult(ResultCode code, String content);
}
