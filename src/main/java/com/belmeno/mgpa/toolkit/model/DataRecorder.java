/*
 * Holds process-wide reporting and configuration state as static fields, with no instances needed.
 * Values reported by the game arrive through saveDataInMap, which routes known KogKey codes to
 * setters. Those setters either overwrite an entry in mRecordDataMap or join successive values
 * with underscores, and any other code is stored under its decimal string. resetDataInMap clears
 * or reseeds those entries. Alongside the map the class keeps scene, map and match tracking,
 * version codes persisted through SharedPrefUtil, vendor strategy values, and the FeatureStatus
 * switches that the is*Open accessors read on every call.
 */
package com.belmeno.mgpa.toolkit.model;

import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.ReportKey;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DataRecorder {
    /**
     * Shared report buffer keyed by KogKey strings, decimal key codes or literal names such as
     * "trans_id". ConcurrentHashMap rejects null keys and values, so each writer that puts into it
     * throws NullPointerException on null data.
     */
    public static ConcurrentHashMap<String, String> mRecordDataMap = new ConcurrentHashMap<String, String>();
    /**
     * Left null until saveGameDataInCacheMap first runs, so readers must handle null.
     */
    public static ConcurrentHashMap<Object, String> mGameDataCacheMap;
    private static String open_id = "";
    private static String app_id = "";
    
    private static String main_version_code = "";
    private static String sub_version_code = "";
    
    /**
     * These three hold the latest single value behind the joined map entries. Their initial "1",
     * "1" and "0" are what resetDataInMap writes back if no setter has run yet.
     */
    public static String currentUserCount = "1";
    private static String currentRoleStaus = "1";
    private static String currentRecording = "0";
    
    public static String currentTargetFPS = "";
    public static String currentRoleOutline = "";
    public static String currentModelLevel = "";
    public static String currentEffectLevel = "";
    
    private static long sceneStartTime = 0;
    private static long matchStartTime;
    /**
     * "-1" is the no-scene marker that getCurrentTransformSceneID tests for.
     */
    public static String currentSceneId = "-1";
    public static String currentTransformSceneID = "-1";

    /**
     * Both start at "0". setMapID moves the old current value into lastMapID only when the id
     * actually changes.
     */
    public static String currentMapID = "0";
    private static String lastMapID = "0";
    private static String matchState = null;
    /**
     * Counts map-id changes seen by setMapID since class load; nothing in this class resets it.
     */
    private static int matchMark = 0;

    private static ArrayList<Integer> cloudFuncOpenList;
    private static String vendorTempLevel = null;
    private static String fpsLevel = null;
    private static String dynamicSetting = null;
    private static String apmKey = null;
    private static String channelID = "";
    public static boolean isSimulator = false;
    public static String vendorServerVersion = null;

    /**
     * Prefers the transform scene id once one has been set, and falls back to currentSceneId while
     * it still holds the "-1" marker. For example, with currentSceneId "7" and no transform set it
     * returns "7". Setting the transform id back to "-1" restores the fallback.
     */
    public static String getCurrentTransformSceneID() {
        if(currentTransformSceneID.equals("-1")){
            return currentSceneId;
        }else {
            return currentTransformSceneID;
        }
    }

    /**
     * Also mirrors the id into mRecordDataMap under "trans_id". A null id throws there, after the
     * field has already been assigned.
     */
    public static void setCurrentTransformSceneID(String currentTransformSceneID) {
        DataRecorder.currentTransformSceneID = currentTransformSceneID;
        mRecordDataMap.put("trans_id", currentTransformSceneID);
    }
    
    /**
     * Prepares one entry for the next round. The four miss and latency keys are emptied, and the
     * three status keys are reseeded with their latest single value, so the next setter joins onto
     * it. The three level and setting keys clear fields outside the map instead. Unlisted keys are
     * left untouched, and a null key throws because a switch on a String calls hashCode.
     */
    public static void resetDataInMap(String dataKey){
        switch (dataKey){
            case av_miss_str:
            case FRAME_MISS_STR:
            case NET_LATENCY_STR:
            case av_net_latency_str:
                mRecordDataMap.put(dataKey, "");
                break;
            case USERS_COUNT_STR:
                mRecordDataMap.put(dataKey, currentUserCount);
                break;
            case ROLE_STATUS_STR:
                mRecordDataMap.put(dataKey, currentRoleStaus);
                break;
            case RECORDING_STR:
                mRecordDataMap.put(dataKey, currentRecording);
                break;
            case FPS_LEVEL:
                // These three are not map entries. Setting the field to "" leaves it non-null,
                // unlike its initial null.
                setFpsLevel("");
                break;
            case DYNAMIC_SETTING:
                setDynamicSetting("");
                break;
            case VENDOR_TEMP_LEVEL:
                setVendorTempLevel("");
                break;
        }
    }
    
    /**
     * Routes a numeric code through KogKey to its setter. Codes for server address, port, socket
     * type, thread ids and strategy check are dropped without storing. Any other KogKey value is
     * kept under its decimal string, so code 42 with data "x" becomes entry "42" -> "x".
     */
    public static void saveDataInMap(int key, String data){
        KogKey eKey = KogKey.getByKey(key);
        switch (eKey) {
            case MAIN_VERCODE:
                setMainVersionCode(data);
                break;
            case SUB_VERCODE:
                setSubVersionCode(data);
                break;
            case FRAME_MISS:
                setFrameMiss(data);
                break;
            case FPS_TARGET:
                setTargetFPS(data);
                break;
            case MODEL_LEVEL:
                setModelLevel(data);
                break;
            case EFFECT_LEVEL:
                setEffectLevel(data);
                break;
            case ROLE_OUTLINE:
                setRoleOutline(data);
                break;
            case NET_LATENCY:
                setNetLatency(data);
                break;
            case USERS_COUNT:
                setUsersCount(data);
                break;
            case ROLE_STATUS:
                setRoleStatus(data);
                break;
            case RECORDING:
                setRecording(data);
                break;
            case OPEN_ID:
                setOpenId(data);
                break;
            case SERVER_IP:
            case ServerPort:
            case SocketType:
            case LIGHT_THREAD_TID:
            case THREAD_TID:
            case STRATEGY_CHECK:
                return;
            default:
                mRecordDataMap.put(String.valueOf(key), data);
                break;
        }
    }
    
    /**
     * Raw overwrite with no KogKey routing and no joining.
     */
    public static void saveDataInMap(String key, String data){
        mRecordDataMap.put(key, data);
    }

    /**
     * Creates the cache on first use, then overwrites any earlier value for the same key.
     */
    public static void saveGameDataInCacheMap(Object key, String data){
        if(mGameDataCacheMap == null){
            mGameDataCacheMap = new ConcurrentHashMap<>();
        }
        mGameDataCacheMap.put(key, data);
    }

    public static String getMapID(){
        return currentMapID;
    }

    /**
     * Bumps matchMark and records the previous id only when the new id differs, so repeating the
     * same id changes neither. For example, from "0", setMapID("5") gives matchMark 1 and
     * lastMapID "0", and a second setMapID("5") changes neither. The id is written to the report
     * map either way, and null throws at compareTo.
     */
    public static void setMapID(String mapid){
        if( currentMapID.compareTo(mapid) != 0 ) {
            matchMark++;
            lastMapID = currentMapID;
        }
        currentMapID = mapid;
        saveDataInMap(ReportKey.MAP_ID.getKey(), mapid);
    }

    public static void setMatchState(String state){
        matchState = state;
    }

    /**
     * Stamps wall-clock milliseconds, so the value shifts if the device clock is changed.
     */
    public static void setMatchStartTime(){
        matchStartTime = System.currentTimeMillis();
    }

    public static String getMatchState(){
        return matchState;
    }

    public static int getMatchMark(){
        return matchMark;
    }

    public static long getMatchStartTime(){
        return matchStartTime;
    }

    /**
     * Keeps the id here and hands it to AppDataUtil, so both stores agree after a set. getOpenId
     * may later refill the field from SharedPrefUtil when it is empty.
     */
    public static void setOpenId(String open_id) {
        DataRecorder.open_id = open_id;
        AppDataUtil.setOpenId(open_id);
    }

    public static void setAppId(String app_id) {
        DataRecorder.app_id = app_id;
    }

    public static String getAppId() {
        return app_id;
    }
    
    /**
     * Also persists the value under "main_version_code", but getMainVersionCode reads only the
     * field, which stays "" in a new process until this is called again.
     */
    public static void setMainVersionCode(String main_version_code) {
        DataRecorder.main_version_code = main_version_code;
        SharedPrefUtil.put("main_version_code", main_version_code);
    }

    /**
     * Same pattern as setMainVersionCode, under "sub_version_code".
     */
    public static void setSubVersionCode(String sub_version_code) {
        DataRecorder.sub_version_code = sub_version_code;
        SharedPrefUtil.put("sub_version_code", sub_version_code);
    }

    /**
     * Joins successive frame-miss reports with underscores: with "3" stored, a new "5" yields
     * "3_5". When StringUtil.isEmptyChar reports the stored value empty, the new value is stored
     * alone. Reached only through saveDataInMap.
     */
    private static void setFrameMiss(String frameMiss){
        String currentFrameMiss = mRecordDataMap.get(KogKey.FRAME_MISS.getKeyStr());
        if(!StringUtil.isEmptyChar(currentFrameMiss)){
            frameMiss = currentFrameMiss + "_" + frameMiss;
        }
        mRecordDataMap.put(KogKey.FRAME_MISS.getKeyStr(), frameMiss);
    }
    /**
     * Same underscore accumulation as setFrameMiss, for the net-latency entry.
     */
    private static void setNetLatency(String netLatency){
        String currentNetLatency = mRecordDataMap.get(KogKey.NET_LATENCY.getKeyStr());
        if(!StringUtil.isEmptyChar(currentNetLatency)){
            netLatency = currentNetLatency + "_" + netLatency;
        }
        mRecordDataMap.put(KogKey.NET_LATENCY.getKeyStr(), netLatency);
    }
    
    /**
     * Updates currentUserCount first so resetDataInMap can reseed with it, then joins the new
     * value and any stored one with an underscore. Only null is tested here, so an empty stored
     * string still counts as present, unlike in the two methods above.
     */
    private static void setUsersCount(String userCount){
        currentUserCount = userCount;
        String storedUserCount = mRecordDataMap.get(KogKey.USERS_COUNT.getKeyStr());
        if(storedUserCount != null){
            userCount = userCount + "_" + storedUserCount;
        }
        mRecordDataMap.put(KogKey.USERS_COUNT.getKeyStr(), userCount);
    }
    
    /**
     * Keeps the latest status in currentRoleStaus and appends it to the stored history: stored "1"
     * plus new "2" yields "1_2", and a later "0" yields "1_2_0".
     */
    private static void setRoleStatus(String roleStatus){
        currentRoleStaus = roleStatus;
        String storedRoleStatus = mRecordDataMap.get(KogKey.ROLE_STATUS.getKeyStr());
        if(storedRoleStatus != null){
            roleStatus = storedRoleStatus + "_" + roleStatus;
        }
        mRecordDataMap.put(KogKey.ROLE_STATUS.getKeyStr(), roleStatus);
    }
    
    /**
     * Same history append as setRoleStatus, tracking the latest value in currentRecording.
     */
    private static void setRecording(String recording){
        currentRecording = recording;
        String storedRecording = mRecordDataMap.get(KogKey.RECORDING.getKeyStr());
        if(storedRecording != null){
            recording = storedRecording + "_" + recording;
        }
        mRecordDataMap.put(KogKey.RECORDING.getKeyStr(), recording);
    }

    /**
     * The four level setters overwrite rather than join, and mirror the value into a public field
     * for direct reads.
     */
    public static void setModelLevel(String modelLevel){
        mRecordDataMap.put(KogKey.MODEL_LEVEL.getKeyStr(), modelLevel);
        currentModelLevel = modelLevel;
    }
    
    public static void setEffectLevel(String effectLevel){
        mRecordDataMap.put(KogKey.EFFECT_LEVEL.getKeyStr(), effectLevel);
        currentEffectLevel = effectLevel;
    }
    
    public static void setTargetFPS(String targetFPS){
        mRecordDataMap.put(KogKey.FPS_TARGET.getKeyStr(), targetFPS);
        currentTargetFPS = targetFPS;
    }
    public static void setRoleOutline(String roleOutline){
        mRecordDataMap.put(KogKey.ROLE_OUTLINE.getKeyStr(), roleOutline);
        currentRoleOutline = roleOutline;
    }
    
    /**
     * Snapshots fourteen FeatureStatus switches as 1 or 0 in a fixed order, so position, not name,
     * identifies each switch in the joined string. Later flag changes are not seen until this runs
     * again.
     */
    public static void setcloudFuncOpenList(){
        cloudFuncOpenList = new ArrayList<>();
        cloudFuncOpenList.add(isSdkFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isReportFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isCallbackFucOpen() ? 1 : 0);
        cloudFuncOpenList.add(isSceneFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isThreadFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isLightThreadFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isUserCountFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isFpsStrategyFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isOptPerfFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isCpuApplyFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isGpuApplyFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isSSPFuncOpen() ? 1 : 0);
        cloudFuncOpenList.add(isSceneTransformOpen() ? 1 : 0);
        cloudFuncOpenList.add(isSceneTypeControlOpen() ? 1 : 0);
    }
    /**
     * Joins the latest snapshot with "|" through ArrayUtil. Call setcloudFuncOpenList first, since
     * before that the list field is null.
     */
    public static String getCloudFuncOpenListStr(){
        return ArrayUtil.ItegerArrayToString(cloudFuncOpenList, "|");
    }
    
    public static String getSubVersionCode(){
        return sub_version_code;
    }
    
    public static String getMainVersionCode(){
        return main_version_code;
    }

    /**
     * Each is*Open accessor reads its FeatureStatus flag live, so a flag change shows immediately,
     * unlike the cloud list snapshot.
     */
    public static boolean isSdkFuncOpen() {
        return FeatureStatus.globalSwitch;
    }

    public static boolean isReportFuncOpen() {
        return FeatureStatus.reportAll;
    }

    public static boolean isThreadFuncOpen() {
        return FeatureStatus.heavyThreadBind;
    }

    public static boolean isLightThreadFuncOpen() {
        return FeatureStatus.lightThreadBind;
    }

    public static boolean isSceneFuncOpen() {
        return FeatureStatus.sceneToVendor;
    }

    public static boolean isUserCountFuncOpen() {
        return FeatureStatus.screenUser;
    }

    public static boolean isFpsStrategyFuncOpen() {
        return FeatureStatus.fpsStrategy;
    }

    public static boolean isOptPerfFuncOpen() {
        return FeatureStatus.optCfg;
    }

    public static boolean isVersionReportSupport() {
        return FeatureStatus.romVersionReport;
    }

    /**
     * While no transform id is set, this also changes what getCurrentTransformSceneID returns.
     */
    public static void setCurrentSceneId(String sceneId){
        currentSceneId = sceneId;
    }

    public static String getCurrentSceneId(){
        return currentSceneId;
    }

    public static void setSceneStartTime(long startTime){
        sceneStartTime = startTime;
    }

    public static long getSceneStartTime(){
        return sceneStartTime;
    }

    public static boolean isCpuApplyFuncOpen() {
        return FeatureStatus.cpuApply;
    }

    public static boolean isGpuApplyFuncOpen() {
        return FeatureStatus.gpuApply;
    }
    
    public static boolean isSSPFuncOpen() {
        return FeatureStatus.spa;
    }

    public static boolean isSSPReportOpen() {
        return FeatureStatus.spaReport;
    }

    public static boolean isSceneTransformOpen(){
        return FeatureStatus.sceneTransform;
    }

    public static boolean isSceneTypeControlOpen() {
        return FeatureStatus.sceneType;
    }
    public static boolean isRichTapFuncOpen() {
        return FeatureStatus.richTap;
    }
    public static boolean isCommonHapticFuncOpen() {
        return FeatureStatus.commonHaptic;
    }
    public static boolean isAndroidHapticOpen() {
        return FeatureStatus.useNoneRichTap;
    }

    /**
     * Null until set, so getRomVersion and getSwVersion return null before then.
     */
    private static String mRomVersion = null;
    private static String mSwVersion = null;

    public static void setRomVersion(String romVersion){
        mRomVersion = romVersion;
    }

    public static void setSwVersion(String swVersion){
        mSwVersion = swVersion;
    }

    public static String getRomVersion(){
        return mRomVersion;
    }

    public static String getSwVersion(){
        return mSwVersion;
    }

    public static boolean isCallbackFucOpen() {
        return FeatureStatus.registerCallback;
    }
    public static boolean isUniqueIdReportOpen() {
        return FeatureStatus. uniqueIdReport;
    }
    public static boolean isSafeUniqueIdReportOpen() {
        return FeatureStatus. safeUniqueIdReport;
    }
    public static boolean isLiveIdReportOpen() {
        return FeatureStatus.liveIdReport;
    }
    public static boolean isVendorOAIDReportOpen() {
        return FeatureStatus.vendorOAIDReport;
    }

    public static boolean isTransceiverOpen() {
        return FeatureStatus.transceiver;
    }

    public static boolean isTransceiverCallbackOpen() {
        return FeatureStatus.transceiverSignalpipe;
    }

    public static boolean isPreDownloadFuncOpen() {
        return FeatureStatus.preDownload;
    }

    public static boolean isBgPreDownloadFuncOpen() {
        return FeatureStatus.bgPreDownload;
    }

    public static boolean isBgPreDownloadHotfixFuncOpen() {
        return FeatureStatus.bgPreDownloadHotfix;
    }

    public static boolean isPredownloadFileCheckOpen() {
        return FeatureStatus.predownFileCheck;
    }

    public static boolean isNetLatencyFuncOpen() {
        return FeatureStatus.netLatency;
    }

    public static boolean isDeviceCheckFuncOpen() {
        return FeatureStatus.deviceCheck;
    }

    public static boolean isTuringShieldFuncOpen() {
        return FeatureStatus.turingShield;
    }

    public static boolean isNotchProbeSupport() {
        return FeatureStatus.notchProbe;
    }

    public static boolean isDebugIdReportOpen() {
        return FeatureStatus.debugIdReport;
    }

    public static boolean isThreadAffinityOpen() {
        return FeatureStatus.threadAffinitySet;
    }


    /**
     * Global feature switches, written directly by other code and read through the accessors
     * above. Flags with an initializer start true; all others start false, Java's default for
     * boolean fields.
     */
    public static class FeatureStatus {

        public static boolean registerCallback;
        public static boolean globalSwitch;
        public static boolean reportAll;
        public static boolean optCfg;
        public static boolean lightThreadBind;
        public static boolean heavyThreadBind;
        public static boolean screenUser;
        public static boolean fpsStrategy;
        public static boolean cpuApply;
        public static boolean gpuApply;
        public static boolean spa;
        public static boolean spaReport;
        public static boolean sceneToVendor;
        public static boolean sceneTransform;
        public static boolean sceneType;
        public static boolean turingShield;

        public static boolean threadAffinitySet;
        
        public static boolean richTap = true;
        public static boolean commonHaptic = true;
        public static boolean useNoneRichTap;
        public static boolean romVersionReport;
        public static boolean uniqueIdReport;
        public static boolean vendorUniqueIdReport;
        public static boolean l1IdReport;
        public static boolean l2IdReport;

        public static boolean safeUniqueIdReport;
        public static boolean liveIdReport;
        public static boolean bilink = true;
        public static boolean superResolution = true;
        public static boolean startRouter;
        public static boolean startRouterReport;
        public static boolean recordScreen;
        public static boolean deviceInfoReport;
        public static boolean frameInterpolation = true;
        public static boolean vendorOAIDReport = true;
        public static boolean debugMode;
        public static boolean keepAlive;
        public static boolean netSmartSelect;

        public static boolean bgCloseNotifyInFore;

        public static boolean logUpload;
        public static boolean reportException;
        public static boolean foldScreen = true;

        public static boolean netLatencyProbe;
        public static boolean localWifiOptimize;
        public static boolean checkCpuCoreLock;
        public static boolean isCopyPreFile;

        public static boolean dataForward;
        public static boolean backgroundDownload;
        public static boolean xidUpdate;
        public static boolean preTransceiver;
        public static boolean bgServicePreDownload;
        public static boolean preDownload;
        public static boolean bgPreDownload;
        public static boolean bgPreDownloadHotfix;
        public static boolean predownFileCheck;

        public static boolean wifiUpLinkOptimize;

        public static boolean transceiver;
        public static boolean transceiverSignalpipe;
        public static boolean netLatency;
        
        public static boolean deviceCheck;
        public static boolean notchProbe;

        public static boolean debugIdReport;
    }
    
    /**
     * Records the flag here and in AppDataUtil. isDebugMode is true if either store says so, so
     * clearing only the field does not turn debug mode off while AppDataUtil still reports it.
     */
    public static void setDebugMode(boolean debugMode){
        DataRecorder.isDebugMode = debugMode;
        AppDataUtil.setDebugMode(debugMode);
    }
    private static boolean isDebugMode = false;
    public static boolean isDebugMode() {
        return isDebugMode || AppDataUtil.isDebugMode();
    }
    
    /**
     * Mirrors the flag into AppDataUtil, while isSimulator() reads only this field.
     */
    public static void setIsSimulator(boolean isSimulator){
        DataRecorder.isSimulator = isSimulator;
        AppDataUtil.setIsSimulator(isSimulator);
    }
    
    public static boolean isSimulator() {
        return isSimulator;
    }

    public static boolean vendorServerIsOk = false;
    public static void setVendorServerIsOk(boolean vendorServerIsOk){
        DataRecorder.vendorServerIsOk = vendorServerIsOk;
    }
    public static boolean isVendorServerOk(){
        return vendorServerIsOk;
    }

    /**
     * The eight strategy setters only store ints. setVendorStrategySupportStr must run afterward
     * for a change to reach getVendorStrategySupportStr.
     */
    public static void setVendorStrategySupport1(int vendorStrategySupport1){
        DataRecorder.vendorStrategySupport1 = vendorStrategySupport1;
    }
    public static void setVendorStrategySupport2(int vendorStrategySupport2){
        DataRecorder.vendorStrategySupport2 = vendorStrategySupport2;
    }
    public static void setVendorStrategySupport3(int vendorStrategySupport3){
        DataRecorder.vendorStrategySupport3 = vendorStrategySupport3;
    }
    public static void setVendorStrategySupport4(int vendorStrategySupport4){
        DataRecorder.vendorStrategySupport4 = vendorStrategySupport4;
    }
    public static void setVendorStrategySupport5(int vendorStrategySupport5){
        DataRecorder.vendorStrategySupport5 = vendorStrategySupport5;
    }
    public static void setVendorStrategySupport6(int vendorStrategySupport6){
        DataRecorder.vendorStrategySupport6 = vendorStrategySupport6;
    }
    public static void setVendorStrategySupport7(int vendorStrategySupport7){
        DataRecorder.vendorStrategySupport7 = vendorStrategySupport7;
    }
    public static void setVendorStrategySupport8(int vendorStrategySupport8){
        DataRecorder.vendorStrategySupport8 = vendorStrategySupport8;
    }

    public static int getVendorStrategySupport1() {
        return vendorStrategySupport1;
    }

    public static int getVendorStrategySupport2() {
        return vendorStrategySupport2;
    }

    public static int getVendorStrategySupport3() {
        return vendorStrategySupport3;
    }

    public static int getVendorStrategySupport4() {
        return vendorStrategySupport4;
    }

    public static int getVendorStrategySupport5() {
        return vendorStrategySupport5;
    }

    public static int getVendorStrategySupport6() {
        return vendorStrategySupport6;
    }

    public static int getVendorStrategySupport7() {
        return vendorStrategySupport7;
    }

    public static int getVendorStrategySupport8() {
        return vendorStrategySupport8;
    }

    /**
     * Eight zeros until setVendorStrategySupportStr first runs.
     */
    private static String vendorStrategySupportStr = "0|0|0|0|0|0|0|0";
    public static String getVendorStrategySupportStr() {
        return vendorStrategySupportStr;
    }

    /**
     * Rebuilds the pipe-joined snapshot from the eight values in order 1 to 8. For example, values
     * 1,0,2,0,0,0,0,3 give "1|0|2|0|0|0|0|3".
     */
    public static void setVendorStrategySupportStr() {
        vendorStrategySupportStr = String.valueOf(getVendorStrategySupport1()) + "|" +
                getVendorStrategySupport2() + "|" +
                getVendorStrategySupport3() + "|" +
                getVendorStrategySupport4() + "|" +
                getVendorStrategySupport5() + "|" +
                getVendorStrategySupport6() + "|" +
                getVendorStrategySupport7() + "|" +
                getVendorStrategySupport8();
    }

    private static int vendorStrategySupport1 = 0;
    private static int vendorStrategySupport2 = 0;
    private static int vendorStrategySupport3 = 0;
    private static int vendorStrategySupport4 = 0;
    private static int vendorStrategySupport5 = 0;
    private static int vendorStrategySupport6 = 0;
    private static int vendorStrategySupport7 = 0;
    private static int vendorStrategySupport8 = 0;

    /**
     * The vendor temp level, fps level and dynamic setting fields start null and become "" after
     * resetDataInMap, so readers can see either.
     */
    public static String getVendorTempLevel() {
        return vendorTempLevel;
    }

    public static void setVendorTempLevel(String vendorTempLevel) {
        DataRecorder.vendorTempLevel = vendorTempLevel;
    }

    public static String getFpsLevel() {
        return fpsLevel;
    }

    public static void setFpsLevel(String fpsLevel) {
        DataRecorder.fpsLevel = fpsLevel;
    }

    public static String getDynamicSetting() {
        return dynamicSetting;
    }

    public static void setDynamicSetting(String dynamic_setting) {
        DataRecorder.dynamicSetting = dynamic_setting;
    }

    public static String getApmKey() {
        return apmKey;
    }

    public static void setApmKey(String apm_key) {
        DataRecorder.apmKey = apm_key;
    }

    public static String getGameChannelID() {
        return channelID;
    }

    public static void setGameChannelID(String channel_id) {
        DataRecorder.channelID = channel_id;
    }

    /**
     * Scene ids registered as supported. Duplicates are kept, and nothing here removes entries.
     */
    private static ArrayList<String> supportSceneArr = new ArrayList<>();

    public static void saveSupportSceneArr(String scene){
        supportSceneArr.add(scene);
    }

    /**
     * Returns 1 or 0 rather than a boolean, matching by String.equals on each stored id, so "07"
     * and "7" differ.
     */
    public static int checkSceneSupport(String sceneId){
        if(supportSceneArr.contains(sceneId)){
            return 1;
        }
        return 0;
    }

    public static boolean dirtyFpsStatus = false;
    /**
     * True only for exactly "1"; "01", " 1" or "true" give false, and null throws.
     */
    public static void setDirtyFpsStatus(String status){
        dirtyFpsStatus = (status.compareTo("1") == 0);
    }

    public static boolean samsungSceneSdkOpen = false;
    public static boolean samsungSharedMemoryOpen = false;

    public static boolean getDirtyFpsStatus(){
        return dirtyFpsStatus;
    }

    public static String mobileGPUType = null;
    public static void setMobileGPUType(String type) {
        mobileGPUType = type;
    }
    public static String getMobileGPUType() {
        return mobileGPUType;
    }

    /**
     * "-1" until setOptimizeConfig is called.
     */
    public static String optimizeConfig = "-1";

    public static void setOptimizeConfig(String optimize_config) {
        optimizeConfig = optimize_config;
    }
    public static String getOptimizeConfig(){
        return optimizeConfig;
    }

    /**
     * Blanks the stored sign, so the next getInstallSign generates and persists a fresh one.
     */
    public static void resetInstallSign() {
        SharedPrefUtil.put(KEY_INSTALL_SIGN, "");
    }

    /**
     * Fills an empty or null id from SharedPrefUtil.getUserId and caches it in the field. If that
     * also yields empty, the lookup repeats on the next call.
     */
    public static String getOpenId(){
        if(TextUtils.isEmpty(open_id)){
            open_id = SharedPrefUtil.getUserId();
        }
        return open_id;
    }

    /**
     * Starts true; only setReportThreadSuppend changes it.
     */
    private static boolean isReportThreadSuppend = true;
    public static boolean isReportThreadSuppend(){
        return isReportThreadSuppend;
    }
    public static void setReportThreadSuppend(boolean isSuppend){
        isReportThreadSuppend = isSuppend;
    }

    /**
     * Reads the persisted sign. If StringUtil.isEmpty says it is empty, generates one with
     * AESUtil.getRandom(32), stores it and returns it, so the value stays the same across calls
     * until resetInstallSign.
     */
    public static String getInstallSign() {
        String sign = SharedPrefUtil.get(KEY_INSTALL_SIGN, "");
        if(StringUtil.isEmpty(sign)){
            sign = AESUtil.getRandom(32);
            SharedPrefUtil.put(KEY_INSTALL_SIGN, sign);
        }
        return sign;
    }
    /**
     * Keys matched by resetDataInMap's switch. They must stay compile-time constants to serve as
     * case labels. KEY_INSTALL_SIGN names the SharedPrefUtil entry for the install sign.
     */
    private static final String FRAME_MISS_STR = "6";
    private static final String NET_LATENCY_STR = "12";
    private static final String av_miss_str = "avg_frame_miss";
    private static final String av_net_latency_str = "avg_net_latency";
    private static final String USERS_COUNT_STR = "11";
    private static final String ROLE_STATUS_STR = "16";
    private static final String RECORDING_STR = "13";
    private static final String DYNAMIC_SETTING = "dynamic_setting";
    private static final String VENDOR_TEMP_LEVEL = "temp_level";
    private static final String FPS_LEVEL = "fps_level";
    private static final String KEY_INSTALL_SIGN = "install_sign";

    /**
     * Held as the raw string given, null until setThreadMatchRules runs.
     */
    private static String threadMatchRules = null;

    public static void setThreadMatchRules(String binderThreadRules) {
        threadMatchRules = binderThreadRules;
    }

    public static String getThreadMatchRules() {
       return threadMatchRules;
    }
}
