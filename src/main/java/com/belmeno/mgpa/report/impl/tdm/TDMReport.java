/*
 * Singleton wrapper that logs each event and forwards it to TDataMasterProxy under the fixed
 * source id TDM_SRC_ID. The event goes either through the proxy's real-time call or its plain
 * reportEvent call, and setDeviceInfo passes key-value pairs straight through.
 */
package com.belmeno.mgpa.report.impl.tdm;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TDMReport {
    public static final int TDM_SRC_ID = 2007;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile TDMReport mInstance;

    private TDMReport() {
    }

    public static TDMReport getInstance() {
        if (mInstance == null) {
            synchronized (TDMReport.class) {
                if (mInstance == null) {
                    mInstance = new TDMReport();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置TDM的额外信息
     */
    public void setDeviceInfo(String key, String value) {
        TDataMasterProxy.getInstance().setDeviceInfo(key, value);
    }

    /**
     * 上报事件
     */
    public void reportInstantEvent(String eventName, HashMap<String, String> details) {
        LogUtil.printMapData("[MGPA_Report]|[TDM]: " + eventName, details);
        // Differs from reportNow by calling realTimeReportEvent with the extra true argument.
        TDataMasterProxy.getInstance().realTimeReportEvent(
                TDM_SRC_ID,
                eventName,
                details,
                true
        );
    }

    /**
     * 上报事件
     */
    public void reportNow(String eventName, HashMap<String, String> details) {
        LogUtil.printMapData("[MGPA_Report]|[TDM]: " + eventName, details);
        TDataMasterProxy.getInstance().reportEvent(
                TDM_SRC_ID,
                eventName,
                details
        );
    }

}
