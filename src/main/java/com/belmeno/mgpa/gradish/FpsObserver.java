/*
 * Watches incoming float data and, only for the frame-rate key, notifies the shared FpsMonitor
 * singleton that an update arrived; the array values are ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;

import java.util.HashMap;

public class FpsObserver implements DataObserver{
    @Override
    public void onFloatData(int key, float[] arr) {
        if (key == KogKey.FPS.getKey()){
            FpsMonitor.getInstance().onFpsUpdate();
        }
    }

    @Override
    public void onKeyValueData(int key, String value) {

    }

    @Override
    public void onMapData(HashMap map) {

    }
}
