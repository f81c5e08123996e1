/*
 * Builds analytics log records, stores them through LogSaveHandler and uploads the saved files to
 * the map log endpoint. Every record starts from getDefaultRequestParams, which adds the time, a
 * persisted sequence number and device and user info taken from the setter-held fields. Each
 * record then goes through a task on the single-thread pool. Under mLock, that task waits while
 * mNetworkFlag marks an upload in progress, moves logs kept in preferences into LogSaveHandler,
 * stores the new record and, when asked, starts sendLogByFile. Uploads chain file after file
 * through sendNetworkLog, and signalNetwork clears the flag so that waiting tasks can go on.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.LogSaveHandler;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.NetworkUtils;
import com.sybenex.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MapManager extends BaseManager {

    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = MapManager.class.getSimpleName();

    /**
     * Passed to the pool as its timeout in seconds, using the TimeUnit given alongside it.
     */
    private static final int AUTO_SHUTDOWN_SINGLE_THREAD_POOL_TIMEOUT_SECONDS = 10;

    /**
     * Values written into each record's "logid" field. Each public send method picks one of these
     * to mark the kind of record.
     */
    private static final int LOG_ID_INSTALL = 1001;
    private static final int LOG_ID_SESSION_START = 1003;
    private static final int LOG_ID_SESSION_END = 1004;
    private static final int LOG_ID_PURCHASE = 1005;
    private static final int LOG_ID_CUSTOM = 1006;
    private static final int LOG_ID_AB = 1007;

    private static final int LOG_ID_ACTION = 20001;
    private static final int LOG_ID_SDK_CUSTOM = 20002;

    private static final int LOG_ID_LATENCY = 3000;

    /**
     * Assigned eagerly during class initialisation by calling get(). At that point instance is
     * still null, so get() constructs the object.
     */
    private static MapManager instance = get();

    private final int MAX_LOG_COUNT = 30;
    private String mReferrer;
    private String mStore;
    /**
     * Maps an AB test name to the value sent as "tid". sendAbLog rejects names that have no entry
     * here.
     */
    private Map<String, String> mAbInfo = new HashMap<>();
    private String mUserId;
    private Integer mUserLevel;
    private String mUserGroup1;
    private String mUserGroup2;

    /**
     * Guards the upload handoff: sendLog tasks and signalNetwork both lock it before touching
     * mNetworkFlag or the condition.
     */
    private Lock mLock = new ReentrantLock();
    private Condition mLockerCondition = mLock.newCondition();
    /**
     * True from the moment sendLogByFile starts a request until signalNetwork clears it. While it
     * is true, sendLog tasks block on mLockerCondition.
     */
    private boolean mNetworkFlag = false;

    /**
     * One worker thread runs all sendLog tasks, so records are stored and uploads started one at a
     * time, in the order they were submitted.
     */
    private final AutoShutdownSingleThreadPool autoThreadPool = new AutoShutdownSingleThreadPool(AUTO_SHUTDOWN_SINGLE_THREAD_POOL_TIMEOUT_SECONDS, TimeUnit.SECONDS);

    /**
     * Cached raw advertising id. It is hashed on each delivery rather than stored hashed.
     */
    private String mAdid;

    /**
     * Stays true until the first session start sent with advertising-id permission. While true,
     * the referrer is added to records.
     */
    private boolean first = true;

    private interface OnCompleteListener {
        void onComplete(HttpResponse response);
    }

    /**
     * Merges several stored records into one request body of the form {"log":[...]}. The first
     * record stays whole. Later records lose the fields shared with it (timezone, game and device
     * info) to avoid sending them again. For example, three records give an array whose element 0
     * has "info.os" and whose elements 1 and 2 do not.
     */
    private NcJSONObject buildRequestParams(NcJSONObject... objects) {
        NcJSONObject requestParams = new NcJSONObject();
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < objects.length; i++) {
            try {
                // Works on a copy parsed from the text, so the caller's objects are not changed.
                JSONObject jsonObj = new JSONObject(objects[i].toString());
                if (i > 0) {
                    jsonObj.remove("timezone");
                    jsonObj.remove("game");
                    // A record without "info" makes get throw. The catch then drops that whole
                    // record from the array, because put comes after this point.
                    JSONObject info = (JSONObject) jsonObj.get("info");
                    info.remove("os");
                    info.remove("osver");
                    info.remove("did");
                    info.remove("md");
                    info.remove("ctver");
                    info.remove("country");
                    info.remove("store");
                    info.remove("emul");
                    info.remove("emulnm");
                }

                jsonArray.put(jsonObj);
            } catch (Exception e) {
                // Failed records are only logged; the request still goes out with the records that
                // did succeed.
                LogUtils.e(TAG, "remove duplicated fields in buildRequestParams", e);
            }
        }

        requestParams.put("log", jsonArray);
        return requestParams;
    }

    /**
     * Double-checked singleton. The static initialiser normally creates the instance already, so
     * this lock is taken only if get() runs while instance is still null.
     */
    public static MapManager get() {
        if (instance == null) {
            synchronized (MapManager.class) {
                if (instance == null) {
                    instance = new MapManager();
                }
            }
        }
        return instance;
    }

    private MapManager() {
    }

    private String getAdvertisingId() {
        return mAdid;
    }

    /**
     * 로그에 사용할 시퀀스를 가져오고, 저장된 시퀀스를 1 증가시킨다.
     */
    private synchronized long getAndIncrementSeq() {
        // Returns the stored value and saves value plus one. For example, if 41 is stored, this
        // returns 41 and 42 is saved. The method is synchronized so that two records built at once
        // cannot get the same sequence number.
        long seq = NcPreference.getLogSeq();
        long nextSeq = seq + 1;
        NcPreference.putLogSeq(nextSeq);
        return seq;
    }

    private Integer getConfigurationValue(Map<String, Object> configurationParam, String key) {
        // Accepts any value type and matches on its string form.
        Object value = configurationParam.get(key);
        if (value != null) {
            String strValue = String.valueOf(value);
            // Allows an optional leading minus followed by digits only: "12" gives 12 and "-3"
            // gives -3, while "1.5", "+4" and "" give null. A digit string beyond int range still
            // passes the pattern, and parseInt then throws NumberFormatException, which is not
            // caught here.
            if (strValue.matches("^(|-)[0-9]+$")) {
                return Integer.parseInt(strValue);
            }
        }
        return null;
    }

    /**
     * Builds the common envelope for every record: time, timezone, logid, sequence, optional user
     * maps and an "info" block of device, app and user fields. Each call uses up one sequence
     * number, even if the record is later dropped.
     */
    private NcJSONObject getDefaultRequestParams(int logId, Map<String, String> userStringData, Map<String, Long> userNumberData) {
        NcJSONObject jsonComposition = new NcJSONObject();

        String fullDate = Utils.getFullDateTime(System.currentTimeMillis());
        jsonComposition.put("time", fullDate);

        String timezone = Utils.getTimeZone();
        // An empty or null timezone is written as "" so the key is always present.
        jsonComposition.put("timezone", (TextUtils.isEmpty(timezone)) ? "" : timezone);

        jsonComposition.put("logid", logId);
        jsonComposition.put("seq", getAndIncrementSeq());

        // The user maps appear only when they are non-empty, so a null map and an empty map give
        // the same record.
        if (userStringData != null && userStringData.size() > 0) {
            jsonComposition.put("user_s", Utils.mapToJson(userStringData));
        }
        if (userNumberData != null && userNumberData.size() > 0) {
            jsonComposition.put("user_n", Utils.mapToJson(userNumberData));
        }

        String androidEmulatorName = NcPreference.getAndroidEmulatorName();

        NcJSONObject jsonInfo = new NcJSONObject();
        jsonInfo.put("os", "Android");
        String androidVersion = NcDeviceUtils.getAndroidVersion();
        jsonInfo.put("osver", androidVersion);
        String mapDeviceId = getMapDeviceId();
        jsonInfo.put("did", ((TextUtils.isEmpty(mapDeviceId)) ? "" : mapDeviceId));
        jsonInfo.put("md", String.format("%s %s", NcDeviceUtils.getManufacturer(), NcDeviceUtils.getModel()));
        String version = "-";
        try {
            // If reading the app version throws, "ctver" is sent as "-".
            version = NcPlatformSdk.getAppVersionInternal();
        } catch (Exception exception) {
            LogUtils.w(TAG, "Exception : ", exception);
        }

        jsonInfo.put("ctver", version);

        jsonInfo.put("country", NcPlatformSdk.getCountryCodeInternal());
        jsonInfo.put("store", (!TextUtils.isEmpty(mStore)) ? mStore : "");
        // The referrer goes out only while first is true. Once sendStartLog clears it, later
        // records carry no "ref".
        if (!TextUtils.isEmpty(mReferrer) && first) {
            jsonInfo.put("ref", mReferrer);
        }

        if (!TextUtils.isEmpty(mUserId)) {
            jsonInfo.put("uid", mUserId);
        }

        String oauthType = NcPreference.getLoginType();
        // Falls back to the auth provider code when no login type is stored. "oauth" may still end
        // up null if both are null.
        if (oauthType == null) {
            oauthType = NcPreference.getAuthProviderCode();
        }

        LogUtils.d(TAG, "oauth is %s", oauthType);

        jsonInfo.put("oauth", oauthType);

        if (mUserLevel != null) {
            jsonInfo.put("ulv", mUserLevel);
        }

        if (!TextUtils.isEmpty(mUserGroup1)) {
            jsonInfo.put("ug1", mUserGroup1);
        }

        if (!TextUtils.isEmpty(mUserGroup2)) {
            jsonInfo.put("ug2", mUserGroup2);
        }

        // A stored emulator name marks the device as an emulator and is sent as "emulnm". An empty
        // name sends only "emul" as "false".
        if (TextUtils.isEmpty(androidEmulatorName)) {
            jsonInfo.put("emul", "false");
        } else {
            jsonInfo.put("emul", "true");
            jsonInfo.put("emulnm", androidEmulatorName);
        }

        jsonInfo.put("account_country", UserManager.getAccountCountry());

        jsonComposition.put("info", jsonInfo);
        return jsonComposition;
    }

    /**
     * 사용자에게 작업 실패 정보를 알려준다.
     *
     * @param callback null일 수 있음
     */
    private void sendErrorCallback(int apiDomain, NcError.Error errorAlias, String errorText, NcCallback callback) {
        // Allows a null callback, which is why fire-and-forget paths can pass null. An empty
        // errorText selects the builder overload that takes no text.
        if (callback == null) {
            return;
        }

        callback.onCompleted(TextUtils.isEmpty(errorText) ? NcResultBuilder.buildError(apiDomain, errorAlias)
                : NcResultBuilder.buildError(apiDomain, errorAlias, errorText));
    }

    private void sendLog(int logId, NcJSONObject jsonComposition, boolean sendFile, NcCallback callback, MetaData meta) {
        LogUtils.d(TAG, "logid=%s", logId);
        // Adds only a debug line with the log id before passing the record to the pool-based
        // sendLog.
        sendLog(jsonComposition, sendFile, callback, meta);
    }

    private void sendLogByFile(String fileName, NcCallback callback, MetaData meta) {
        // Resolves fileName through LogSaveHandler. The upload loop calls this with null and keeps
        // going until the resolved name is empty.
        String saveFileName = LogSaveHandler.get().getSavedFileName(fileName);
        NcJSONObject[] objects = LogSaveHandler.get().readLog(saveFileName);

        // Nothing is left to upload. This reports success and clears mNetworkFlag, ending the
        // upload chain and waking any waiting sendLog tasks.
        if (TextUtils.isEmpty(saveFileName)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }

            signalNetwork();
        } else {
            LogUtils.d(TAG, "snedLogByFile fileName : %s", saveFileName);

            Context context = NcPlatformSdk.getApplicationContext();
            int netState = NetworkUtils.getConnectivityState(context);
            LogUtils.d(TAG, "Network state is %s", ((netState == 0) ? "off" : "on"));

            // With no connectivity, this reports NETWORK_NO_CONNECTION and returns without setting
            // mNetworkFlag or signalling.
            if (netState == 0) {
                LogUtils.e(TAG, "network error");
                sendErrorCallback(meta.getApiDomain(), NcError.Error.NETWORK_NO_CONNECTION, "network status off", callback);
                return;
            }

            // Set before the asynchronous request so that the next pool task blocks until the
            // response path calls signalNetwork.
            mNetworkFlag = true;
            sendNetworkLog(objects, saveFileName, callback, meta);
        }
    }

    private void sendLogInternal(OnCompleteListener completeListener, MetaData meta, NcJSONObject... policyLogs) throws Exception {
        // Chooses the token type: a stored session id sends with a SESSION token, and without one
        // an app token is requested first.
        String sessionId = NcPreference.getSession();
        if (TextUtils.isEmpty(sessionId)) {
            sendLogInternalWithoutSession(completeListener, meta, policyLogs);
        } else {
            sendLogInternalWithSession(sessionId, completeListener, meta, policyLogs);
        }
    }

    private void sendLogInternalWithSession(String sessionId, OnCompleteListener completeListener, MetaData meta, NcJSONObject... policyLogs) {
        final NcJSONObject requestParams = buildRequestParams(policyLogs);
        // Both request paths post to the same path built from the app id.
        String path = String.format("/logs/v1.0/%s/logs", NcPlatformSdk.getAppIdInternal());
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        new NcHttpRequest(
                Request.Method.POST,
                path,
                requestParams,
                accessToken,
                33,
                NcEnvironment.get().getApiGateMapLogTimeout(),
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (completeListener != null) {
                            completeListener.onComplete(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // The error response goes through checkSessionError, and the callback
                        // passes on whatever response it reports.
                        checkSessionError(
                                response,
                                new CheckSessionCallback() {
                                    @Override
                                    public void onCompleted(HttpResponse response) {
                                        if (completeListener != null) {
                                            completeListener.onComplete(response);
                                        }
                                    }
                                },
                                meta
                        );
                    }
                }
        ).executeMapRequest(meta);
    }

    private void sendLogInternalWithoutSession(OnCompleteListener completeListener, MetaData meta, NcJSONObject... policyLogs) {
        final NcJSONObject requestParams = buildRequestParams(policyLogs);
        // Without a session, an app access token is fetched first. If that fails, its error
        // response goes straight to completeListener and no log request is made.
        AuthManager.get().oauthToken(
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onError(HttpResponse response) {
                        if (completeListener != null) {
                            completeListener.onComplete(response);
                        }
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        // The token is read from "access_token" in the token response. If the key
                        // is absent, optString gives an empty token.
                        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, response.getData().optString("access_token"));

                        String path = String.format("/logs/v1.0/%s/logs", NcPlatformSdk.getAppIdInternal());
                        new NcHttpRequest(
                                Request.Method.POST,
                                path,
                                requestParams,
                                accessToken,
                                34,
                                NcEnvironment.get().getApiGateMapLogTimeout(),
                                new BaseHttpRequest.Listener() {
                                    @Override
                                    public void onError(HttpResponse response) {
                                        if (completeListener != null) {
                                            completeListener.onComplete(response);
                                        }
                                    }

                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        if (completeListener != null) {
                                            completeListener.onComplete(response);
                                        }
                                    }
                                }
                        ).executeMapRequest(meta);
                    }
                }, meta
        );
    }

    /**
     * Uploads one saved file and decides what happens next from the result. Every branch either
     * continues the chain with another sendLogByFile or ends it with signalNetwork.
     */
    private void sendNetworkLog(NcJSONObject[] objects, final String fileName, final NcCallback callback, final MetaData meta) {
        try {
            sendLogInternal(
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(HttpResponse response) {
                            // On success, the file is deleted and the next saved file is sent.
                            // This repeats until sendLogByFile finds no file and signals.
                            if (!response.hasError()) {
                               LogSaveHandler.get().deleteSavedFile(fileName);

                               sendLogByFile(null, callback, meta);
                            } else {
                                LogUtils.w(TAG, "sendNetworkLog error : %s", response.getError());

                                // Stays 0 if the error text is not JSON or has no "code". A code
                                // of 0 counts as special only if the list contains 0.
                                int errorCode = 0;

                                try {
                                    JSONObject jsonText = new JSONObject(response.getError().getString("text"));
                                    errorCode = jsonText.optInt("code");

                                    LogUtils.d(TAG, "map errorCode : %s", errorCode);
                                } catch (Exception exception) {
                                    LogUtils.e(TAG, "map exception : %s", exception.getMessage());
                                }

                                // For listed server codes, the file is deleted or its error count
                                // is raised. If a file name comes back that still resolves to a
                                // saved file, that file is retried; otherwise the chain ends with
                                // NETWORK_ERROR.
                                if (NcError.NP.NCLOGGER_MAP_LOG_ERROR_LIST.contains(errorCode)) {
                                    String processFileName = processDeletePolicySpecialError(fileName);

                                    if (TextUtils.isEmpty(LogSaveHandler.get().getSavedFileName(processFileName))) {
                                        String errorMessage = "Map server error:"+errorCode;
                                        sendErrorCallback(meta.getApiDomain(), NcError.Error.NETWORK_ERROR, errorMessage, callback);
                                        signalNetwork();
                                    } else {
                                        sendLogByFile(processFileName, callback, meta);
                                    }
                                } else {
                                    // Other errors keep the file, report a generic network error
                                    // and end the chain.
                                    sendErrorCallback(meta.getApiDomain(), NcError.Error.NETWORK_ERROR, "Map log network error", callback);
                                    signalNetwork();
                                }
                            }
                        }
                    }
                    , meta, objects);
        } catch (Exception e) {
            // Handles exceptions thrown while the request is being set up, not asynchronous
            // failures. It still signals so that waiting tasks do not block.
            LogUtils.w(TAG, "sendNetworkLog Exception : %s", e);
            sendErrorCallback(meta.getApiDomain(), NcError.Error.UNKNOWN, "sendNetworkLog Exception", callback);
            signalNetwork();
        }
    }

    private void signalNetwork() {
        // Clearing the flag and calling signalAll under the same lock means a task waiting in
        // sendLog sees the change when it wakes.
        mLock.lock();
        try {
            mNetworkFlag = false;
            mLockerCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Deletes the file only when both the date check and the error-count check return true. In
     * every other case it raises the file's error count and keeps it.
     */
    public void processDeletePolicyNormal(String fileName) {
        boolean deleteFileByDate = LogSaveHandler.get().checkDeleteFileByDate(fileName);
        boolean deleteFileErrorCnt = LogSaveHandler.get().checkDeleteFileByErrorCount(fileName);

        if (deleteFileByDate && deleteFileErrorCnt) {
            LogSaveHandler.get().deleteSavedFile(fileName);
        } else {
            LogSaveHandler.get().increaseFileErrorCount(fileName);
        }
    }

    /**
     * Returns null when the error-count check leads to deletion. Otherwise it returns the name
     * that increaseFileErrorCount gives back, which sendNetworkLog uses for its retry.
     */
    public String processDeletePolicySpecialError(String fileName) {
        String changeFileName = null;

        boolean deleteFileErrorCnt = LogSaveHandler.get().checkDeleteFileByErrorCount(fileName);

        if (deleteFileErrorCnt) {
            LogSaveHandler.get().deleteSavedFile(fileName);
        } else {
            changeFileName = LogSaveHandler.get().increaseFileErrorCount(fileName);
            LogUtils.d(TAG, "increaseFileErrorCount fileName : %s", changeFileName);
        }

        return changeFileName;
    }

    void queuePushLog(String eventName, NcCallback callback, MetaData meta) {
        // Returns silently, without calling the callback, when map logging is disabled or the
        // event name is empty. sendPushLog reports the disabled case itself.
        if (!NcEnvironment.get().getEnableMapLog()) {
            return;
        }

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // For example, eventName "p123" gives the custom name "open_p123" with category "__p".
        String action = "open_" + eventName;
        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_CUSTOM, null, null);

        NcJSONObject jsonCustom = new NcJSONObject();
        jsonCustom.put("nm", (TextUtils.isEmpty(action)) ? "" : action);
        jsonCustom.put("category", "__p");

        jsonComposition.put("custom", jsonCustom);

        // A missing MetaData is replaced with MetaData.get(), because the upload path reads
        // getApiDomain from it.
        if(meta  == null) {
            meta = MetaData.get();
        }

        sendLog(LOG_ID_CUSTOM, jsonComposition, true, callback, meta);
    }

    void sendAbLog(String name, Double value1, Double value2, NcCallback callback, MetaData meta) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        try {
            // A name with no AB entry is rejected with INVALID_PARAMETER. A null name reaches here
            // too and fails the same way, since the map lookup returns null.
            if (mAbInfo == null || mAbInfo.size() == 0 || mAbInfo.get(name) == null) {
                sendErrorCallback(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER, "Not set ABInfo", callback);
                return;
            }

            NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_AB, null, null);

            NcJSONObject jsonAb = new NcJSONObject();
            jsonAb.put("tid", mAbInfo.get(name));
            jsonAb.put("nm", (TextUtils.isEmpty(name)) ? "" : name);

            // Null values are left out of the record entirely instead of being sent as null.
            if (value1 != null) {
                jsonAb.put("value1", value1);
            }
            if (value2 != null) {
                jsonAb.put("value2", value2);
            }

            jsonComposition.put("ab", jsonAb);

            sendLog(LOG_ID_AB, jsonComposition, true, callback, meta);
        } catch (Exception exception) {
            LogUtils.e(TAG, "Exception : ", exception);
        }

    }

    void sendCampaignClickLog(String campaignId, NcCallback callback, MetaData meta) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        // The campaign id is sent as "click_<id>" with category "__c".
        String action = "click_" + campaignId;
        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_CUSTOM, null, null);

        NcJSONObject jsonCustom = new NcJSONObject();
        jsonCustom.put("nm", (TextUtils.isEmpty(action)) ? "" : action);
        if (!TextUtils.isEmpty("__c")) {
            jsonCustom.put("category", "__c");
        }

        jsonComposition.put("custom", jsonCustom);

        sendLog(LOG_ID_CUSTOM, jsonComposition, true, callback, meta);
    }

    void sendCampaignViewLog(String campaignId, long viewTime, NcCallback callback, MetaData meta) {
        // Also refuses with DISABLE_LOG when there is no application context.
        if (!NcEnvironment.get().getEnableMapLog() || NcPlatformSdk.getApplicationContext() == null) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        String action = "view_" + campaignId;
        Map<String, Object> eventData = new HashMap<String, Object>();
        // Zero or negative view times are sent as 0. For example, viewTime -5 gives "duration":0.
        eventData.put("duration", (viewTime <= 0) ? 0 : viewTime);

        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_CUSTOM, null, null);

        NcJSONObject jsonCustom = new NcJSONObject();
        jsonCustom.put("nm", (TextUtils.isEmpty(action)) ? "" : action);
        if (!TextUtils.isEmpty("__c")) {
            jsonCustom.put("category", "__c");
        }

        // Always true here, because eventData always holds "duration".
        if (eventData.size() > 0) {
            jsonCustom.put("evt", Utils.mapToJson(eventData));
        }

        jsonComposition.put("custom", jsonCustom);

        sendLog(LOG_ID_CUSTOM, jsonComposition, true, callback, meta);
    }

    /**
     * The argument names shift one place: param1 is sent as "category", param2 as "param1" and
     * param3 as "param2". forceUpload false only stores the record and reports success without
     * uploading.
     */
    void sendCustomLog(String action, String param1, String param2, String param3, Map<String, Long> eventData,
                       Map<String, String> userStringData, Map<String, Long> userNumberData, boolean forceUpload, NcCallback callback, MetaData meta) {
        LogUtils.d(TAG, " NcEnvironment.get().getEnableMapLog() : %s", NcEnvironment.get().getEnableMapLog());

        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_CUSTOM, userStringData, userNumberData);

        NcJSONObject jsonCustom = new NcJSONObject();
        jsonCustom.put("nm", (TextUtils.isEmpty(action)) ? "" : action);

        if (!TextUtils.isEmpty(param1)) {
            jsonCustom.put("category", param1);
        }

        if (!TextUtils.isEmpty(param2)) {
            jsonCustom.put("param1", param2);
        }

        if (!TextUtils.isEmpty(param3)) {
            jsonCustom.put("param2", param3);
        }

        if (eventData != null && eventData.size() > 0) {
            jsonCustom.put("evt", Utils.mapToJson(eventData));
        }

        jsonComposition.put("custom", jsonCustom);

        sendLog(LOG_ID_CUSTOM, jsonComposition, forceUpload, callback, meta);
    }

    void sendEndLog(Map<String, String> userStringData, Map<String, Long> userNumberData, NcCallback callback, MetaData meta) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_SESSION_END, userStringData, userNumberData);

        // The session end record has an empty "end" object; all of its data sits in the envelope.
        NcJSONObject jsonEnd = new NcJSONObject();
        jsonComposition.put("end", jsonEnd);

        sendLog(LOG_ID_SESSION_END, jsonComposition, true, callback, meta);
    }

    void sendInstallLog(final Map<String, String> userStringData, final Map<String, Long> userNumberData, final NcCallback callback, final MetaData meta) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        // The record is built only inside the permission callback. If that check does not succeed,
        // nothing is sent and the callback is never called.
        Utils.hasAdidPermission(
            NcPlatformSdk.getApplicationContext(),
            new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.isSucceed()) {
                        boolean hasAdidPermission = result.getData().optBoolean("has_adid_permission");
                        if(hasAdidPermission) {
                            // With permission, the advertising id, hashed if configured, goes in
                            // "install.adid". An empty id is sent as "".
                            getAdvertisingId(new RequestAdvertisingIdListener() {
                                @Override
                                public void onComplete(String adid) {
                                    NcJSONObject jsonInstall = new NcJSONObject();
                                    jsonInstall.put("adid", (TextUtils.isEmpty(adid)) ? "" : adid);

                                    NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_INSTALL, userStringData, userNumberData);
                                    jsonComposition.put("install", jsonInstall);

                                    sendLog(LOG_ID_INSTALL, jsonComposition, true, callback, meta);
                                }
                            });
                        } else {
                            NcJSONObject jsonInstall = new NcJSONObject();
                            // Without permission, the map device id is sent as "adid" in its
                            // place.
                            jsonInstall.put("adid", getMapDeviceId());

                            NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_INSTALL, userStringData, userNumberData);
                            jsonComposition.put("install", jsonInstall);

                            sendLog(LOG_ID_INSTALL, jsonComposition, true, callback, meta);
                        }
                    }
                }
            }
        );
    }

    void sendPurchaseLog(String pgItemName, String pgId, double amount, String pgCode, String campaignId, int itemCount,
                         Map<String, String> userStringData, Map<String, Long> userNumberData, NcCallback callback, MetaData meta) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_PURCHASE, userStringData, userNumberData);

        NcJSONObject jsonPurchase = new NcJSONObject();
        jsonPurchase.put("goodscd", ((TextUtils.isEmpty(pgId)) ? "" : pgId));
        // Unlike goodscd, these fields are put as passed, with no empty-string substitute.
        jsonPurchase.put("goodsnm", pgItemName);
        jsonPurchase.put("amount", amount);
        jsonPurchase.put("currency", pgCode);
        jsonPurchase.put("campaign", campaignId);
        jsonPurchase.put("goodscnt", itemCount);

        jsonComposition.put("purchase", jsonPurchase);

        sendLog(LOG_ID_PURCHASE, jsonComposition, true, callback, meta);
    }

    void sendPushLog(String pushId, NcCallback callback, MetaData meta) {
        // Reports DISABLE_LOG itself, because queuePushLog returns silently in that case.
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        queuePushLog(pushId, callback, meta);
    }

    /**
     * Controlled by the separate SDK custom-log flag, and runs without any caller callback. Null
     * parameters are left out, so a record may carry anywhere from zero to ten paramN keys.
     */
    void sendSdkCustomLog(final String eventName, String param1, String param2, String param3, String param4, String param5,
                                 String param6, String param7, String param8, String param9, String param10, MetaData meta) {
        if (!NcEnvironment.get().getEnableSdkMapCustomLog()) {
            return;
        }

        NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_SDK_CUSTOM, null, null);

        NcJSONObject jsonCustom = new NcJSONObject();
        jsonCustom.put("nm", eventName);

        if (param1 != null) {
            jsonCustom.put("param1", param1);
        }
        if (param2 != null) {
            jsonCustom.put("param2", param2);
        }
        if (param3 != null) {
            jsonCustom.put("param3", param3);
        }
        if (param4 != null) {
            jsonCustom.put("param4", param4);
        }
        if (param5 != null) {
            jsonCustom.put("param5", param5);
        }
        if (param6 != null) {
            jsonCustom.put("param6", param6);
        }
        if (param7 != null) {
            jsonCustom.put("param7", param7);
        }
        if (param8 != null) {
            jsonCustom.put("param8", param8);
        }
        if (param9 != null) {
            jsonCustom.put("param9", param9);
        }
        if (param10 != null) {
            jsonCustom.put("param10", param10);
        }

        jsonComposition.put("custom", jsonCustom);

        // Uploads at once, with a null callback, so results are only logged.
        sendLog(LOG_ID_SDK_CUSTOM, jsonComposition, true, null, meta);
    }

    void sendSdkCustomPaymentLog(String eventName, String param1, String param2, boolean param3, String param4, String param5, MetaData meta) {
        if (!NcEnvironment.get().getEnableSdkMapCustomLog()) {
            return;
        }

        // Fills the slots in a fixed layout: param1 is the game account id, param2 the PG id,
        // param3 to param7 the caller's values (the boolean as "true" or "false"), and param8 to
        // param10 are null and so left out.
        sendSdkCustomLog(eventName, NcPreference.getGameAccountId(), Integer.toString(NcEnvironment.get().getPgId()),
                param1, param2, Boolean.toString(param3), param4, param5, null, null, null, meta);
    }

    void sendStartLog(final Map<String, String> userStringData, final Map<String, Long> userNumberData, final NcCallback callback, final MetaData meta) {
        if (!NcEnvironment.get().getEnableMapLog()) {
            sendErrorCallback(meta.getApiDomain(), NcError.Error.DISABLE_LOG, null, callback);
            return;
        }

        Utils.hasAdidPermission(
            NcPlatformSdk.getApplicationContext(),
            new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    // As with install, nothing is sent and the callback is not called when the
                    // permission check fails.
                    if (result.isSucceed()) {
                        boolean hasAdidPermission = result.getData().optBoolean("has_adid_permission");
                        if(hasAdidPermission) {
                            getAdvertisingId(new RequestAdvertisingIdListener() {
                                @Override
                                public void onComplete(String adid) {
                                    LogUtils.d(TAG, "Have you been here before? %s", (first) ? "No, I am new here" : "Yes, I have been before");

                                    NcJSONObject jsonStart = new NcJSONObject();
                                    // The advertising id is sent only on the first start. first is
                                    // cleared before the envelope is built, so this record and all
                                    // later ones carry no "ref".
                                    if (first) {
                                        jsonStart.put("adid", (TextUtils.isEmpty(adid)) ? "" : adid);
                                        first = false;
                                    }

                                    NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_SESSION_START, userStringData, userNumberData);
                                    jsonComposition.put("start", jsonStart);

                                    sendLog(LOG_ID_SESSION_START, jsonComposition, true, callback, meta);
                                }
                            });
                        } else {
                            NcJSONObject jsonStart = new NcJSONObject();
                            // Without permission, every start record sends the device id and first
                            // stays true, so later records keep sending "ref".
                            jsonStart.put("adid", getMapDeviceId());

                            NcJSONObject jsonComposition = getDefaultRequestParams(LOG_ID_SESSION_START, userStringData, userNumberData);
                            jsonComposition.put("start", jsonStart);

                            sendLog(LOG_ID_SESSION_START, jsonComposition, true, callback, meta);
                        }
                    }
                }
            }
        );
    }

    private interface RequestAdvertisingIdListener {
        void onComplete(String adid);
    }

    /**
     * Returns the cached id right away if there is one. Otherwise it fetches the id once and
     * caches the raw value. SHA-256 hashing is applied to each delivery when the environment
     * enables it.
     */
    private void getAdvertisingId(final RequestAdvertisingIdListener listener) {
        if (!TextUtils.isEmpty(mAdid)) {
            String adid = mAdid;

            if (NcEnvironment.get().isEnableHashingMapLogAdid()) {
                adid = Utils.toSHA256(mAdid);
            }

            listener.onComplete(adid);
            return;
        }

        NcUtil.getAdvertisingId(
            NcPlatformSdk.getApplicationContext(),
            new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.isSucceed()) {
                        // A failed fetch leaves mAdid as it was, so the listener still gets the
                        // old, possibly empty, value.
                        mAdid = result.getData().optString("adid");
                    }

                    String adid = mAdid;
                    if (NcEnvironment.get().isEnableHashingMapLogAdid()) {
                        adid = Utils.toSHA256(mAdid);
                    }
                    listener.onComplete(adid);
                }
            }
        );
    }

    void setAbInfo(Map<String, String> abMap) {
        try {
            // Replaces the whole mapping: a null abMap simply clears all AB entries.
            mAbInfo.clear();

            if (abMap != null) {
                mAbInfo.putAll(abMap);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * 로그 설정을 변경한다. 전달된 설정을 모두 성공한 경우에만 true를 반환하며, 변경할 설정이 없으면 false를 반환한다.
     *
     * @param configurationParam Android 로그 설정
     *                           - log_limit_size
     *                           - log_overflow_policy
     */
    boolean setConfiguration(Map<String, Object> configurationParam) {
        // Example: {"log_limit_size":"100","log_overflow_policy":"2"} stores 100 as the limit but
        // returns false, because 2 is not a valid policy. Values that are not integers, such as
        // "abc", count as not given.
        LogUtils.d(TAG, "setConfiguration params size : %s", configurationParam.size());

        if (configurationParam.size() == 0) {
            return false;
        }

        Integer value = getConfigurationValue(configurationParam, "log_limit_size");
        Boolean limitSizeResult = null;
        if (value != null) {
            // Any value from 0 up is accepted. It is saved in preferences and also pushed to the
            // handler if one already exists.
            if (value > -1) {
                NcPreference.putMapLogLimitSize(value);
                if (LogSaveHandler.checkInstance()) {
                    LogSaveHandler.get().setLogLimitSize(value);
                }
                limitSizeResult = true;
            } else {
                limitSizeResult = false;
            }
        }

        value = getConfigurationValue(configurationParam, "log_overflow_policy");
        Boolean overflowPolicyResult = null;
        if (value != null) {
            // Only 0 and 1 are valid overflow policies.
            if (value == 0 || value == 1) {
                NcPreference.putMapLogOverflowPolicy(value);
                if (LogSaveHandler.checkInstance()) {
                    LogSaveHandler.get().setLogOverflowPolicy(value);
                }
                overflowPolicyResult = true;
            } else {
                overflowPolicyResult = false;
            }
        }

        // 지정된 설정이 하나도 없으면 false, 지정되지 않은 항목은 성공으로 간주한다.
        if (limitSizeResult == null && overflowPolicyResult == null) {
            return false;
        }

        limitSizeResult = (limitSizeResult == null) ? true : limitSizeResult;
        overflowPolicyResult = (overflowPolicyResult == null) ? true : overflowPolicyResult;

        return limitSizeResult && overflowPolicyResult;
    }

    void setUserGroup(String userGroup1, String userGroup2) {
        mUserGroup1 = userGroup1;
        mUserGroup2 = userGroup2;
    }

    private void sendLog(NcJSONObject jsonComposition, final boolean forceUpload, final NcCallback callback, final MetaData meta) {
        // The task runs on the single pool thread and holds mLock for its whole body, including
        // the call into sendLogByFile. The asynchronous response path takes the lock again later,
        // through signalNetwork.
        autoThreadPool.submitTask(() -> {
            mLock.lock();

            try {
                // A while loop rather than an if, so the wait continues after a spurious wakeup
                // and stops only once signalNetwork has cleared the flag.
                while (mNetworkFlag) {
                    mLockerCondition.await();
                }

                // When checkInstance reports false, the handler is set up from stored limits
                // before its first use.
                if (!LogSaveHandler.checkInstance()) {
                    LogSaveHandler.get().setLogLimitSize(NcPreference.getMapLogLimitSize());
                    LogSaveHandler.get().setLogOverflowPolicy(NcPreference.getMapLogOverflowPolicy());
                    LogSaveHandler.get().setLogMaxCount(NcPreference.getMapLogMaxCount());
                }

                // Moves records kept in preferences into LogSaveHandler. The finally clears the
                // preference list even if a JSON error stops the move partway.
                ArrayList<JSONObject> arrayList = NcPreference.getLogList();
                if (arrayList != null && arrayList.size() > 0) {
                    try {
                        for (JSONObject item : arrayList) {
                            LogSaveHandler.get().inputLog(NcJSONObject.toNcJsonObject(item));
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "perference map log Json exception");
                    } finally {
                        NcPreference.removeAllLogs();
                    }
                }

                // If the policy check fails, the new record is dropped without any callback, and
                // the upload or success step below still runs.
                boolean policyStatus = LogSaveHandler.get().checkPolicy(jsonComposition.length());
                if (policyStatus) {
                    boolean inputStatus = LogSaveHandler.get().inputLog(jsonComposition);
                    // The flow continues after this error callback, so the same callback may also
                    // receive the upload or success result.
                    if (!inputStatus) {
                        LogUtils.e(TAG, "inputLog error");
                        sendErrorCallback(meta.getApiDomain(), NcError.Error.UNKNOWN, "inputLog error", callback);
                    }
                }

                // forceUpload starts the upload chain now. Otherwise the record waits in storage
                // for a later forced send, and success is reported at once.
                if (forceUpload) {
                    sendLogByFile(null, callback, meta);
                } else {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                }
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "sendLog InterruptedException : %s", e.getMessage());

                sendErrorCallback(meta.getApiDomain(), NcError.Error.UNKNOWN, "sendLog InterruptedException", callback);
            } finally {
                mLock.unlock();
            }
        });
    }

    String getMapDeviceId() {
        return NcUtil.getUniqueIdInternal();
    }

    String getUserGroup1() {
        return mUserGroup1;
    }

    String getUserGroup2() {
        return mUserGroup2;
    }

    void setReferrer(String referrer) {
        mReferrer = referrer;
    }

    void setStore(String store) {
        mStore = store;
    }

    void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Null removes "ulv" from later records.
     */
    void setUserLevel(Integer userLevel) {
        mUserLevel = userLevel;
    }
}
