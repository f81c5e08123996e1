/*
 * Checks that a scene tracker's switch is written by TDMReport as a log line tagged TDM, and that
 * a direct report leaves off the trailing now. Device info is set first so it appears in every
 * line.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** J11 and J12: a scene switch is reported with both scenes; the first scene only starts the clock. */
    @Test
    public void sceneSwitchIsReported() {
        SceneTrackerBase tracker = new SceneTrackerBase() {
            @Override
            public void onSceneFrameData(int sceneType, float[] msg) {
            }

            @Override
            public void onSceneEvent(int eventType, String msg) {
                recordSceneChange(msg);
            }
        };
        TDMReport.getInstance().setDeviceInfo("model", "x");
        // With the current scene at -1 the first event has no earlier scene to compare, so nothing
        // is logged.
        DataRecorder.setCurrentSceneId("-1");
        tracker.onSceneEvent(0, "1");
        assertTrue(ShadowLog.getLogsForTag("TDM").isEmpty());
        DataRecorder.setCurrentSceneId("1");
        tracker.onSceneEvent(0, "2");
        // Robolectric clears ShadowLog between tests, so index 0 is this switch and index 1 the
        // custom report below.
        String line = ShadowLog.getLogsForTag("TDM").get(0).msg;
        assertTrue(line, line.startsWith("event 2007 scene_switch {") && line.contains("new_scene=2")
                && line.contains("old_scene=1") && line.endsWith("device {model=x} now"));

        TDMReport.getInstance().reportNow("custom", new HashMap<>());
        assertEquals("event 2007 custom {} device {model=x}", ShadowLog.getLogsForTag("TDM").get(1).msg);
    }
}
