/*
 * Operations one app-store channel offers for the game's pre-downloaded files: support check, file
 * lookup, deletion, download results, pause and enable.
 */
package com.belmeno.mgpa.gradish;

import java.util.List;

/**
 * How one app-store channel is asked about the game's pre-downloaded files.
 */
public interface ProbeStrategy {
    String getChannel();

    boolean isSupportPreDownload();

    /**
     * The path of the ready file with this md5, or "none".
     */
    String getPreDownloadFilePath(String md5, String gameChannel);

    boolean deleteFiles(List list);

    void onDownloadResult(String md5, boolean success, String gameChannel);

    void setPaused(boolean paused);

    void setEnabled(boolean enabled);
}
