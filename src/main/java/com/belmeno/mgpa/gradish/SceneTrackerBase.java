/*
 * Base for scene trackers: subclasses receive per-frame float data and event strings. They share
 * helpers that note scene changes in the shared DataRecorder and average sample arrays.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;

public abstract class SceneTrackerBase {
    public abstract void onSceneFrameData(int sceneType, float[] msg);

    public abstract void onSceneEvent(int eventType, String msg);

    private static final String logTag = LogConfig.TAG;

    /**
     * A current id of "-1" only starts the timer, and the same id does nothing. A different id
     * reports the switch, new id first, then restarts the timer. currentSceneId is not assigned
     * here.
     */
    protected void recordSceneChange(String sceneId) {
        long currentSceneDate = System.currentTimeMillis();
        if (DataRecorder.currentSceneId.compareTo("-1") == 0) {
            DataRecorder.setSceneStartTime(currentSceneDate);
        } else if (DataRecorder.currentSceneId.compareTo(sceneId) != 0) {
            ProbeResultSender.reportSceneSwitch(sceneId, DataRecorder.currentSceneId);
            DataRecorder.setSceneStartTime(currentSceneDate);
        }
    }

    protected float average(float[] list) {
        float total = 0.0F;

        for(float v : list) {
            total += v;
        }

        // For {2, 4} the total 6 over length 2 gives 3; an empty array yields NaN from 0/0.
        return total / (float)list.length;
    }
}
