/*
 * Connects the game to a vendor system component through VendorBridgeManager and moves data both
 * ways. init() pushes the vendor config and registers log and device adapters before starting the
 * connection. When the connection finishes, the START scene and any cached game data are sent.
 * Vendor callbacks forward phone info, frame-interpolation and super-resolution replies, throttled
 * thermal levels and the pre-download switch to the app through CallbackDispatcher. The outgoing
 * send methods do nothing until onConnectSuccess sets vendorType; they filter keys with
 * isUpdateAllowed and rewrite scene values. The two query methods turn asynchronous vendor replies
 * into a synchronous answer by waiting on a shared queue.
 */
package com.belmeno.mgpa.gradish;

import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 厂商适配辅助类
 */
public abstract class VendorBridgeHelper {
    /**
     * Stays NONE until onConnectSuccess stores the bridge type; until then every send method
     * returns without sending.
     */
    private static VendorBridgeType vendorType = VendorBridgeType.NONE;
    /**
     * Volatile so that a value set in the connection callback is seen by any thread that calls
     * isConnected.
     */
    private static volatile boolean connected = false;
    /**
     * Minimum gap in milliseconds between two accepted thermal updates; init replaces it with the
     * cloud value when a vendor config exists.
     */
    private static int thermalIntervalMs = 5000;
    private static long lastThermalTime = 0;
    /**
     * The start value -1 makes any first parsed thermal value other than -1 count as a change.
     */
    private static int lastThermalValue = -1;

    public static void init() {
        VendorConfig cfg = GlobalConfig.getInstance().config.vendorConfig;
        // Without a vendor config the bridge gets no config data and the default thermal interval
        // stays in place.
        if (cfg != null) {
            String configData = cfg.getFirstConfig();
            if (!TextUtils.isEmpty(configData)) {
                VendorBridgeManager.setConfigData(1, configData);
            }
            String configData2 = cfg.getSecondConfig();
            if (!TextUtils.isEmpty(configData2)) {
                VendorBridgeManager.setConfigData(2, configData2);
            }

            thermalIntervalMs = cfg.govThermalInterval;
        }

        // The log and OS adapters are registered before checkAvailableVendorBridge, so the bridge
        // can already use them while it connects.
        VendorBridgeManager.setProxyUtils(
                new IVendorBridge.LogTool() {
                    @Override
                    public void debug(String msg) {
                        LogUtil.debug(msg);
                    }
                    @Override
                    public void error(String msg) {
                        LogUtil.error(msg);
                    }
                    @Override
                    public boolean isDebugMode() {
                        return LogUtil.isDebugLogOpen();
                    }
                    @Override
                    public void print(String msg) {
                        LogUtil.print(msg);
                    }
                }, new IVendorBridge.OSTool() {

                    @Override
                    public String getBrand() {
                        return DeviceUtil.getProductBrand();
                    }

                    @Override
                    public String getManufacturer() {
                        return DeviceUtil.getProductManufacture();
                    }
                }
        );

        // getVendorBridgeTypes returns null when the cloud config lists no bridge names, and null
        // is passed on as it is.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(), getVendorBridgeTypes(), new ServerConnectionListener() {
            @Override
            public void onConnectFinished() {
                // Order matters here: the connected flag is set first, then the START scene goes
                // out, and only then is cached data replayed, so the app sees the start scene
                // before older cached values.
                connected = true;
                sendInitialInfo();

                resendCachedData();
            }

            @Override
            public void onUpdatePhoneInfo(String infoKey, String infoValue) {
                // Wraps a single pair as {infoKey: infoValue} for the app; a JSON failure drops
                // the update without a log.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(infoKey, infoValue);
                    CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, jsonObject.toString()));
                } catch (Exception e) {
                }
            }

            /**
             * 读取厂商的相关信息后的回调
             * @param vendorKey VendorKey 中的Key分类{@link VendorKey}
             * @param vendorValue 相应的数据信息
             */
            @Override
            public void onUpdatePhoneInfo(VendorKey vendorKey, String vendorValue) {
                LogUtil.debug("phone info update key: %d , value: %s", vendorKey.getKey(), String.valueOf(vendorValue));
                switch (vendorKey) {
                    case UNIQUE_ID:
                        if (!TextUtils.isEmpty(vendorValue)) {
                            UniqueIdStore.saveUniqueId(vendorValue);
                        }
                        break;
                    case FrameInterpolation:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(String.valueOf(vendorKey.getKey()), vendorValue);
                            String jsonStr = jsonObject.toString();
                            // The reply is keyed by the numeric key as a string and is queued for
                            // a waiting queryFrameInterpolation call. It is also sent to the app
                            // and offered reflectively to VendorDataObserver.INSTANCE.
                            frameInterpolationQueue.offer(jsonStr);
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, jsonStr));
                            Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE").call("offer", vendorKey, vendorValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SuperResolution:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(String.valueOf(vendorKey.getKey()), vendorValue);
                            String jsonStr = jsonObject.toString();
                            // Same as the frame-interpolation path, but the reply goes to
                            // superResolutionQueue, which querySuperResolution waits on.
                            superResolutionQueue.offer(jsonStr);
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, jsonStr));
                            Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE").call("offer", vendorKey, vendorValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case FREQUENCY_SIGNAL:
                    case FREQUENCY_LEVEL:
                    case TEMPERATURE_LEVEL:
                        // The three thermal keys share one throttle state, so for example a
                        // TEMPERATURE_LEVEL of 2 that follows an accepted FREQUENCY_SIGNAL of 2 is
                        // dropped as a repeat.
                        if (!isThermalUpdateDue(vendorType, vendorKey, vendorValue)) {
                            LogUtil.debug("thermal state update frequency is limited!.");
                            return;
                        }

                        String thermalJsonStr = buildThermalJson(vendorType, vendorKey, vendorValue);
                        if (thermalJsonStr == null) {
                            LogUtil.error("wrapper vendor thermal data exception.");
                            return;
                        }

                        // An empty object serialises as "{}", two characters long; this is what
                        // buildThermalJson returns for a FREQUENCY_SIGNAL of 2.
                        if (thermalJsonStr.length() > 2) { // 长度大于 2 说明有数据
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, thermalJsonStr));
                        } else {
                            LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                        }
                        break;
                    case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("PreDownloadServiceSwitch", vendorValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The message is sent even if put failed, in which case the app gets an
                        // empty object.
                        CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.PRE_DOWNLOAD_SERVICE, jsonObject.toString()));
                        break;
                }
            }

            @Override
            public void onConnectSuccess(VendorBridgeType type) {
                vendorType = type;
            }

            @Override
            public void onConnectFail() {

            }

            @Override
            public void onConnectionBroken() {

            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Turns the configured bridge names into types and drops every name that maps to NONE, so the
     * list may be empty; a null name list gives null instead.
     */
    private static ArrayList getVendorBridgeTypes() {
        ArrayList<VendorBridgeType> typeList = new ArrayList<VendorBridgeType>();
        ArrayList<String> names = GlobalConfig.getInstance().config.bridgeList.getBridgeNames();
        if (names == null) {
            return null;
        }

        for (String name : names) {
            VendorBridgeType type = VendorBridgeType.getTypeByStr(name);
            if (type != VendorBridgeType.NONE) {
                typeList.add(type);
            }
        }
        return typeList;
    }

    /**
     * 重发缓存的游戏数据
     */
    public static void resendCachedData() {
        // 判断是否有缓存的数据需要重新分发
        if (DataRecorder.mGameDataCacheMap != null && DataRecorder.mGameDataCacheMap.size() > 0) {
            HashMap<Object, String> dataMap = new HashMap<Object, String>();
            for (Map.Entry<Object, String> entry : DataRecorder.mGameDataCacheMap.entrySet()) {
                if (entry.getKey() instanceof Number) {
                    dataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    CallbackDispatcher.getInstance().dispatch(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }
            // Runs even when every cached key was a String, in which case the map passed is empty.
            CallbackDispatcher.getInstance().dispatchGameInfo(dataMap);
            DataRecorder.mGameDataCacheMap = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }
        DataFlusher.flush();
    }

    /**
     * 连接成功后发送初始信息
     */
    private static void sendInitialInfo() {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        // START is always sent; the optional entries below are added only when the scene is
        // configured or the feature flag is set, and each flag is sent as "1".
        dataMap.put(KogKey.SCENE.getKeyStr(), SceneID.START.getSceneID());
        if (!TextUtils.isEmpty(GlobalConfig.getInstance().config.netLatencyOptScene) ) {
            dataMap.put(KogKey.NET_LATENCY_OPT_SCENE.getKeyStr(), GlobalConfig.getInstance().config.netLatencyOptScene);
        }
        // 如果成功触发局域网网络优化,连接成功后,发送申请到的数据
        if (DataRecorder.FeatureStatus.localWifiOptimize) {
            dataMap.put(KogKey.LOCAL_WIFI_OPTIMIZE.getKeyStr(), "1");
        }
        if (DataRecorder.FeatureStatus.wifiUpLinkOptimize) {
            dataMap.put(KogKey.WIFI_UPLINK_OPTIMIZE.getKeyStr(), "1");
        }
        if (DataRecorder.FeatureStatus.netSmartSelect) {
            dataMap.put(KogKey.NET_SMART_SELECTION.getKeyStr(), "1");
        }
        CallbackDispatcher.getInstance().dispatchGameInfo(dataMap);
    }

    /**
     * A value that is not a decimal integer is let through without any state change, so that
     * buildThermalJson reports it.
     */
    private static boolean isThermalUpdateDue(VendorBridgeType vendor, VendorKey key, String value) {
        // An integer value equal to the last accepted one is always rejected. A changed value that
        // comes within thermalIntervalMs of the last accepted time is also rejected and is not
        // recorded, so it is dropped rather than deferred. Example with 5000 ms: value 1 accepted
        // at t=0, value 2 at t=3000 is rejected, and value 2 at t=6000 is accepted.
        int num;
        try {
            num = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return true;
        }
        if (num == lastThermalValue) {
            return false;
        }

        long curTime = System.currentTimeMillis();
        long delta = curTime - lastThermalTime;
        if (delta < thermalIntervalMs) {
            return false;
        }

        lastThermalValue = num;
        lastThermalTime = curTime;
        return true;
    }

    private static String transformSceneValue(int key, String value) {
        // Only the scene key is rewritten. The rewritten scene is also stored in DataRecorder as
        // the current transformed scene.
        if (key == KogKey.SCENE.getKey()) {
            String newValue = transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, newValue);
            DataRecorder.setCurrentTransformSceneID(newValue);
            return newValue;
        } else {
            return value;
        }
    }

    /**
     * 向厂商组件发送游戏数据
     */
    public static void sendGameInfoMap(HashMap gameInfoMap) {
        // 如果没有厂商组件,则不进行数据的发送
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }

        // Keys must be Strings holding decimal integers and values must be Strings. A cast or
        // parse failure skips only that entry, and the map built this way is sent even if it ends
        // up empty.
        HashMap<Integer, String> filteredMap = new HashMap<Integer, String>();
        for (Map.Entry gameInfo : ((Set<Map.Entry>) gameInfoMap.entrySet())) {
            Object key = gameInfo.getKey();
            try {
                int dataKey = Integer.parseInt((String) key);
                String value = (String)gameInfo.getValue();
                if (isUpdateAllowed(dataKey, value)) {
                    // identityLevel returns the key unchanged, so the outgoing map keeps the
                    // game's numeric keys.
                    int level = identityLevel(dataKey);
                    value = transformSceneValue(dataKey, value);
                    filteredMap.put(level, value);
                } else {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", dataKey, value);
                }
            } catch (Exception e) {
                LogUtil.debug("game data for vendor transform exception. key: %s", key);
            }
        }
        VendorBridgeManager.updateGameInfo(filteredMap);
    }

    public static void sendGameInfo(int gameKey, String gameValue) {
        // 如果没有厂商组件,则不进行数据的发送
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }

        // Single-pair form of sendGameInfoMap, with the same filtering and scene rewrite.
        if (isUpdateAllowed(gameKey, gameValue)) {
            VendorBridgeManager.updateGameInfo(identityLevel(gameKey), transformSceneValue(gameKey, gameValue));
        } else {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", gameKey, gameValue);
        }
    }

    /**
     * Returns null when the value is not a decimal integer. TEMPERATURE_LEVEL gives the
     * re-serialised level, signal "2" and the mapped frequency level; FREQUENCY_LEVEL gives signal
     * "2" and the mapped level; FREQUENCY_SIGNAL gives the raw value, except 2, which gives "{}".
     * Example: a huawei-named bridge with TEMPERATURE_LEVEL "3" gives temperature "3", signal "2"
     * and level "2".
     */
    private static String buildThermalJson(VendorBridgeType vendor, VendorKey key, String value) {
        String jsonStr = null;
        try {
            int num = Integer.parseInt(value);
            JSONObject jsonObject = new JSONObject();

            if (key == VendorKey.TEMPERATURE_LEVEL) {
                jsonObject.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(num));
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");

                int level = mapThermalLevel(vendor, num);
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(level));

            } else if (key == VendorKey.FREQUENCY_LEVEL) {
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");

                int level = mapThermalLevel(vendor, num);
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(level));

            } else if (key == VendorKey.FREQUENCY_SIGNAL) {
                // 信号值为 2 时不构建新消息
                if (num != 2) {
                    jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
                }
            }
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            jsonStr = null;
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 获取预下载的开关
     */
    public static String getPreDownloadSwitch(String jsonStr) {
        try {
            return VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Returns "" when the bridge call throws, so callers see null only when the bridge itself
     * returns null.
     */
    public static String getSystemData(VendorKey vendorKey, String data) {
        try {
            return VendorBridgeManager.getSystemData(vendorKey, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 向 SSP 厂商组件发送游戏数据
     */
    public static void sendSspGameInfo(int key, String value, HashMap state) {
        // Only the primary pair passes isUpdateAllowed, and it goes out without a scene rewrite.
        // Entries from state skip the filter but are scene-rewritten and written after the primary
        // pair, so a state entry with the same key replaces it.
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }

        if (!isUpdateAllowed(key, value)) {
            return;
        }

        if (state != null) {
            HashMap<Integer, String> collected = new HashMap<Integer, String>();
            collected.put(key, value);

            // State keys must be Strings holding decimal integers; any entry that fails to cast or
            // parse is skipped with a debug log.
            for (Object entry : state.entrySet()) {
                try {
                    String strid = (String)((Map.Entry) entry).getKey();
                    int id = Integer.parseInt(strid);
                    String stateValue = (String)((Map.Entry) entry).getValue();
                    int level = identityLevel(id);
                    stateValue = transformSceneValue(id, stateValue);
                    collected.put(level, stateValue);
                } catch (Exception e) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }
            VendorBridgeManager.updateGameInfoToSSP(collected);
        } else {
            VendorBridgeManager.updateGameInfoToSSP(key, value);
        }
    }

    /**
     * 向 SSP 厂商组件发送游戏数据
     */
    public static void sendMergedSspInfo(HashMap gameInfo, HashMap state) {
        // gameInfo entries are filtered and scene-rewritten; state entries are only
        // scene-rewritten. State is merged second, so for a key present in both maps the state
        // value is the one sent.
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }

        HashMap<Integer, String> collected = new HashMap<Integer, String>();
        for (Object entry : gameInfo.entrySet()) {
            try {
                String strid = (String)((Map.Entry) entry).getKey();
                int id = Integer.parseInt(strid);
                String value = (String)((Map.Entry) entry).getValue();
                if (isUpdateAllowed(id, value)) {
                    value = transformSceneValue(id, value);
                    int level = identityLevel(id);
                    collected.put(level, value);
                }
            } catch (Exception e) {
                Object key = ((Map.Entry) entry).getKey();
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", key);
            }
        }

        if (state != null) {
            for (Object entry : state.entrySet()) {
                try {
                    String strid = (String)((Map.Entry) entry).getKey();
                    int id = Integer.parseInt(strid);
                    String value = (String)((Map.Entry) entry).getValue();
                    value = transformSceneValue(id, value);
                    int level = identityLevel(id);
                    collected.put(level, value);
                } catch (Exception e) {
                    Object key = ((Map.Entry) entry).getKey();
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", key);
                }
            }
        }

        VendorBridgeManager.updateGameInfoToSSP(collected);
    }

    private static boolean isUpdateAllowed(int key, String value) {
        // RESET_THREAD_TID and OPEN_ID are always blocked; the other listed keys are blocked only
        // while their feature switch is off. Every key that passes these checks is then tested
        // against the cloud filter, and without a filter it is allowed.
        if (key == KogKey.SCENE.getKey() && !DataRecorder.isSceneFuncOpen()) {
            return false;
        }
        if (key == KogKey.THREAD_TID.getKey() && !DataRecorder.isThreadFuncOpen()) {
            return false;
        }
        if (key == KogKey.LIGHT_THREAD_TID.getKey() && !DataRecorder.isLightThreadFuncOpen()) {
            return false;
        }
        if (key == KogKey.RESET_THREAD_TID.getKey()) {
            return false;
        }
        if (key == KogKey.USERS_COUNT.getKey() && !DataRecorder.isUserCountFuncOpen()) {
            return false;
        }
        if (key == KogKey.NET_LATENCY.getKey() && !DataRecorder.isNetLatencyFuncOpen()) {
            return false;
        }
        if (key == KogKey.CPU_LEVEL.getKey() && !DataRecorder.isCpuApplyFuncOpen()) {
            return false;
        }
        if (key == KogKey.GPU_LEVEL.getKey() && !DataRecorder.isGpuApplyFuncOpen()) {
            return false;
        }
        if (key == KogKey.OPEN_ID.getKey()) {
            return false;
        }

        if (GlobalConfig.getInstance().config.filter != null) {
            return !GlobalConfig.getInstance().config.filter.isForbidden(String.valueOf(key), value);
        } else {
            return true;
        }
    }

    /**
     * Returns the input scene unchanged when transformation is off, when no transformer is
     * configured, or when the transformer returns null for this scene.
     */
    public static String transformScene(String scene, VendorBridgeType vendor) {
        String ret = scene;

        if (DataRecorder.isSceneTransformOpen()) {
            //这个地方可以做场景值的转变
            if (null != GlobalConfig.getInstance().config.sceneTransformer) {
                String mappingScene = GlobalConfig.getInstance().config.sceneTransformer.transform(scene);
                if (mappingScene != null) {
                    ret = mappingScene;
                }
            } else {
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
            }

        } else {
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
        }
        return ret;
    }

    private static int mapThermalLevel(VendorBridgeType vendor, int origin) {
        // The name checks run before the enum switch, so huawei-named bridges use thresholds 3 and
        // 2, and samsung2 uses thresholds 2 and 1. Each branch gives a level from 0 to 2.
        if (vendor != null) {
            if (vendor.getName().equalsIgnoreCase("huawei") || vendor.getName().equalsIgnoreCase("koghuawei")) {
                if (origin >= 3) {
                    return 2;
                }
                if (origin >= 2) {
                    return 1;
                }
                return 0;
            }

            if (vendor.getName().equalsIgnoreCase("samsung2")) {
                if (origin >= 2) {
                    return 2;
                }
                if (origin >= 1) {
                    return 1;
                }
                return 0;
            }
        }

        int level = origin;

        switch (vendor) {
            case SOCKET:
            case KOGSOCKET:
            case VIVO_KOG_BINDER:
            case OPPO:
            case OPPO_COSA:
            case XIAOMI:
            case SAMSUNG_INTERNATIONAL:
                // Thresholds 2 and 1: for example XIAOMI maps origin 2 to 2, while VIVO_BINDER
                // below maps origin 2 to 1.
                if (origin >= 2) {
                    level = 2;
                } else if (origin >= 1) {
                    level = 1;
                } else {
                    level = 0;
                }
                break;

            case VIVO_SOCKET:
            case VIVO_BINDER:
                if (origin >= 3) {
                    level = 2;
                } else if (origin >= 1) {
                    level = 1;
                } else {
                    level = 0;
                }
                break;

            default:
                level = defaultLevel(origin);
                break;
        }
        return level;
    }

    private static int identityLevel(int origin) {
        return origin;
    }

    /**
     * Values of 3 or more give 2, values 1 and 2 give 1, and everything else, negatives included,
     * gives 0.
     */
    private static int defaultLevel(int origin) {
        int level = origin;
        if (origin >= 3) {
            level = 2;
        } else if (origin >= 1) {
            level = 1;
        } else {
            level = 0;
        }
        return level;
    }

    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    public static String getUniqueId() {
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(),"");
    }

    public static VendorBridgeType getVendorType() {
        return vendorType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    /**
     * Unbounded queues filled by the vendor callback and drained by the query methods; queryVendor
     * clears them before each query so that stale replies are not taken.
     */
    public static LinkedBlockingDeque<String> frameInterpolationQueue = new LinkedBlockingDeque<>();
    public static LinkedBlockingDeque<String> superResolutionQueue = new LinkedBlockingDeque<>();
    public static String queryVendor(VendorKey vendorKey,String parameter){
        // This default object is returned for any other key, and also when the inner query throws,
        // because resultData is then never replaced.
        JSONObject resultData = new JSONObject();
        try{
            resultData.put("code", vendorKey.getKey());
            resultData.putOpt("msg", "run exception!");
            switch(vendorKey){
                case FrameInterpolation:
                    // The queue is cleared even when the query below returns early because the
                    // feature is closed or the parameter is empty.
                    frameInterpolationQueue.clear();
                    resultData = queryFrameInterpolation(parameter);
                    break;
                case SuperResolution:
                    superResolutionQueue.clear();
                    resultData = querySuperResolution(parameter);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return resultData.toString();
    }
    public static  JSONObject querySuperResolution(String parameter) throws InterruptedException, JSONException {
        JSONObject resultData = new JSONObject();
        VendorKey vendorKey = VendorKey.SuperResolution;
        resultData.put("code",vendorKey.getKey());
        if(!DataRecorder.FeatureStatus.superResolution)
        {
            resultData.put("msg","cloud config is closed!");
            return resultData;
        }
        if(StringUtil.isEmpty(parameter)){
            resultData.put("msg","param is is null");
            return resultData;
        }

        VendorBridgeType vendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();
        boolean isAsync = false;
        // Socket bridges send the parameter directly as message 12. Binder bridges take the
        // asynchronous path only for switch-state requests, and they send through sendGameInfo,
        // which applies the vendorType check and isUpdateAllowed.
        if(vendorBridgeType == VendorBridgeType.VIVO_SOCKET||vendorBridgeType == VendorBridgeType.KOGSOCKET||vendorBridgeType == VendorBridgeType.SOCKET){
            isAsync = true;
            SocketClient.getInstance().sendMessage(12,parameter, 50L);
        }
        // Binder bridges only answer asynchronously for switch-state requests
        if((vendorBridgeType == VendorBridgeType.VIVO_BINDER||vendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER)
                && parameter.contains("setSwitchState")){
            isAsync = true;
            VendorBridgeHelper.sendGameInfo(vendorKey.getKey(), StringUtil.quoteJsonString(parameter));
            resultData.put("msg","get result success!");
        }
        if(isAsync){
            // Waits at most 500 ms for the first queued reply. An interrupt is thrown out to
            // queryVendor, which then returns its default object.
            String asyncResultStr = superResolutionQueue.pollFirst(500L, TimeUnit.MILLISECONDS);
            if(asyncResultStr == null){
                resultData.put("msg","get result async fail");
            }
            else{
                resultData.put("msg","get result async success!");
                // The body is the queued {"<key>": value} object parsed back into JSON.
                resultData.put("body",new JSONObject(asyncResultStr));
            }
        }
        else{
            // Synchronous path for all other bridges: the reply is wrapped under the key's string
            // name.
            String sMsg = VendorBridgeHelper.getSystemData(vendorKey,parameter);
            JSONObject bodyData = new JSONObject();

            if(sMsg == null){
                resultData.put("msg","get result sync fail");
            }
            else{
                resultData.put("msg","get result sync success!");
                bodyData.put(vendorKey.getKeyStr(), sMsg);
                resultData.put("body",bodyData);
            }
        }
        return resultData;
    }
    public static  JSONObject queryFrameInterpolation(String parameter) throws InterruptedException, JSONException {
        JSONObject resultData = new JSONObject();
        VendorKey vendorKey = VendorKey.FrameInterpolation;
        resultData.put("code",vendorKey.getKey());
        if(!DataRecorder.FeatureStatus.frameInterpolation)
        {
            resultData.put("msg","cloud config is closed!");
            return resultData;
        }
        if(StringUtil.isEmpty(parameter)){
            resultData.put("msg","param is is null");
            return resultData;
        }
        VendorBridgeType vendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();
        boolean isAsync = false;
        // Mirrors querySuperResolution, but uses message 11 on sockets and frameInterpolationQueue
        // for the reply.
        if(vendorBridgeType == VendorBridgeType.VIVO_SOCKET||vendorBridgeType == VendorBridgeType.KOGSOCKET||vendorBridgeType == VendorBridgeType.SOCKET){
            isAsync = true;
            SocketClient.getInstance().sendMessage(11,parameter, 50L);
        }
        // Binder bridges only answer asynchronously for switch-state requests
        if((vendorBridgeType == VendorBridgeType.VIVO_BINDER||vendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER)
                && parameter.contains("setSwitchState")){
            isAsync = true;
            VendorBridgeHelper.sendGameInfo(vendorKey.getKey(), StringUtil.quoteJsonString(parameter));
        }
        if(isAsync){
            // Takes the first reply in the queue; if nothing arrives within 500 ms, the result
            // reports an async failure with no body.
            String asyncResultStr = frameInterpolationQueue.pollFirst(500L, TimeUnit.MILLISECONDS);
            if(asyncResultStr == null){
                resultData.put("msg","get result async fail");
            }
            else{
                resultData.put("msg","get result async success!");
                resultData.put("body",new JSONObject(asyncResultStr));
            }
        }
        else{
            String sMsg = VendorBridgeHelper.getSystemData(vendorKey,parameter);
            JSONObject bodyData = new JSONObject();
            if(sMsg == null){
                resultData.put("msg","get result sync fail");
            }
            else{
                resultData.put("msg","get result sync success!");
                bodyData.put(vendorKey.getKeyStr(), sMsg);
                resultData.put("body",bodyData);
            }
        }
        return resultData;
    }
}
