/*
 * Reports a scene switch as an instant "scene_switch" event.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.HashMap;

public abstract class ProbeResultSender {
    /**
     * Reports a scene switch with the time spent in the old scene.
     */
    public static void reportSceneSwitch(String newId, String oldId) {
        HashMap<String, String> details = new HashMap<>();
        details.put("new_scene", newId);
        details.put("old_scene", oldId);
        // Time spent in the old scene is now minus DataRecorder's scene start time. Example: a
        // start of 10000 and a now of 13500 give "3500".
        details.put("duration_ms", String.valueOf(System.currentTimeMillis() - DataRecorder.getSceneStartTime()));
        TDMReport.getInstance().reportInstantEvent("scene_switch", details);
    }
}
