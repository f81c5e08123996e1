/*
 * Static entry point that hands a named event and its string details to the TDMReport singleton's
 * reportNow.
 */
package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;

import java.util.HashMap;

public abstract class ReportBase {
    /**
     * Task results go out with the helpers' other events.
     */
    public static void report(String event, HashMap<String, String> details) {
        TDMReport.getInstance().reportNow(event, details);
    }
}
