/*
 * Forwards map data and key/value data to the TransceiverHelper singleton. Float data is dropped.
 * Any Throwable from the helper is caught and logged, so it never reaches the dispatcher calling
 * the observer.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.task.TransceiverHelper;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TransceiverObserver implements DataObserver {
    private static final String logTag = LogConfig.TAG;

    @Override
    public void onMapData(HashMap data) {
        try {
            TransceiverHelper.getInstance().handleHashMapData(data);
        } catch (Throwable e) {
            // Only a fixed debug message is logged; the exception itself and its stack trace are
            // discarded.
            LogUtil.d(logTag, "TransceiverObserver map data run exception.");
        }
    }

    @Override
    public void onFloatData(int key, float[] data) {

    }

    @Override
    public void onKeyValueData(int key, String data) {
        try {
            TransceiverHelper.getInstance().handleKeyValueData(key, data);
        } catch (Throwable e) {
            LogUtil.d(logTag, "TransceiverObserver key data run exception.");
        }
    }
}
