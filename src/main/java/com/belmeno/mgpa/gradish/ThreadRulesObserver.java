/*
 * Takes thread matching rules delivered as a key/value string, stores them in DataRecorder, and
 * makes ThreadMatchManager reload them. Other keys and data types are ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.HashMap;

final public class ThreadRulesObserver implements DataObserver {

    @Override
    public void onKeyValueData(int key, String value) {
        if (KogKey.THREAD_MATCH_RULES.getKey() == key) {
            // The rules are stored before the refresh, because refreshRules is expected to pick up
            // the newly recorded value.
            DataRecorder.setThreadMatchRules(value);
            ThreadMatchManager.getInstance().refreshRules();
        }
    }

    @Override
    public void onMapData(HashMap map) {

    }

    @Override
    public void onFloatData(int key, float[] arr) {

    }
}
