/*
 * Refreshes the cloud configuration when a key-value event reports the scene key with the main-UI
 * or scene-load scene. After that, it asks the background pre-download helper to update its task
 * if that function is on. Two static fields rate-limit the refresh: while no config has been
 * parsed, a load may start every 30 seconds, also gated by requestCount; once config exists, a
 * load may start only once per 86400 seconds (one day). The asynchronous result counts as success
 * only if the code is success, the content is non-null and ConfigParser accepts it.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class CloudConfigUpdater implements DataObserver {
    public static long lastCheckTime;
    public static long requestCount;

    @Override
    public void onKeyValueData(int key, String value) {
        if (key == KogKey.SCENE.getKey() &&
                (value.equals(SceneID.MAIN_UI.getSceneID()) || value.equals(SceneID.SCENE_LOAD.getSceneID()))) {
            refreshCloudConfig();
            if (DataRecorder.isBgPreDownloadFuncOpen()) {
                LogUtil.debug("updateBgPreDownloadNewTask is doing ");
                BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
            }
        }
    }

    @Override
    public void onFloatData(int type, float[] data) {

    }

    @Override
    public void onMapData(HashMap dataMap) {

    }

    private void refreshCloudConfig() {
        long curTime = System.currentTimeMillis() / 1000;

        boolean check = false;
        // 若配置为空,且请求次数不超过三次
        if (GlobalConfig.getInstance().configData == null) {
            // Times are in seconds. requestCount is compared only on this empty-config path, so it
            // places no limit on the daily refresh.
            check = (curTime - lastCheckTime) > 30 && requestCount <= 3;
        } else {
            check = (curTime - lastCheckTime) > 24 * 3600;
        }

        if (check) {
            // The timestamp is stored before the asynchronous load starts, so scene events that
            // arrive while it runs fall inside the window and start no second load.
            lastCheckTime = curTime = System.currentTimeMillis() / 1000;
            requestCount++;
            new ConfigLoader(ConfigLoader.ConfigSource.CloudContrl).load(new ConfigCallback() {
                @Override
                public boolean onResult(ResultCode code, String content) {
                    if (code != ResultCode.VMP_SUCCESS) {
                        LogUtil.error("download config failed, result: " + code.getDescription());
                        return false;
                    } else {
                        if (content == null) {
                            LogUtil.error("download config failed, data is null.");
                            return false;
                        }
                        return new ConfigParser().parse(content) == ResultCode.VMP_SUCCESS;
                    }
                }
            });
        }
    }
}
