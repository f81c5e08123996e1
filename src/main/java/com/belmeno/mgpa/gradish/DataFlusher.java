/*
 * When reporting is on and something has been recorded, sends the recorded game values as one
 * "game_data" report.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.HashMap;

/**
 * Reports the game values recorded so far, while reporting is switched on.
 */
public abstract class DataFlusher {
    public static void flush() {
        if (DataRecorder.isReportFuncOpen() && !DataRecorder.mRecordDataMap.isEmpty()) {
            // Passes a copy, so values saved after this call don't change what is reported.
            TDMReport.getInstance().reportNow("game_data", new HashMap<>(DataRecorder.mRecordDataMap));
        }
    }
}
