/*
 * For each probe rule of the cloud config in force, builds a probe, asks whether its channel
 * pre-downloads, and enables the probe only on a yes, logging each channel's answer. Overlapping
 * calls run one after the other because the method is synchronized.
 */
package com.belmeno.mgpa.download;

import com.belmeno.mgpa.gradish.GenericProbe;
import com.belmeno.mgpa.gradish.GlobalConfig;
import com.belmeno.mgpa.gradish.ProbeConfig;
import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Background pre-download through the app-store channels of the cloud probe rules.
 */
public class BgPreDownloadHelper {
    private static final BgPreDownloadHelper INSTANCE = new BgPreDownloadHelper();

    public static BgPreDownloadHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks each channel of the current config whether it pre-downloads, and enables its probe
     * only if so.
     */
    public synchronized void updateBgPreDownloadNewTask() {
        // The rules come from the Config object current when the loop starts. ConfigParser swaps
        // in a whole new Config, so a config applied mid-loop counts from the next call on.
        for (ProbeConfig.ProbeRule rule : GlobalConfig.getInstance().config.probeConfig.rules) {
            GenericProbe probe = GenericProbe.from(rule);
            boolean supported = probe.isSupportPreDownload();
            probe.setEnabled(supported);
            LogUtil.debug("bg pre-download channel %s supported: %b", probe.getChannel(), supported);
        }
    }
}
