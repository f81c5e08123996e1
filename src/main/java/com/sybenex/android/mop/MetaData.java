/*
 * Carries per-call API and logging context: API class, method and domain, an id (logTid), a
 * sequence counter (logSid), timing marks and SCV log parameters. Instances are built fresh with a
 * generated id, rebuilt from JSON, or reused through get(previousMeta), which fills a missing id
 * on the object passed in. Every id generation also advances the ScvManager index while SCV
 * logging is active, so constructing one has that side effect.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaData implements Serializable {
    private static final String TAG = MetaData.class.getSimpleName();

    private String apiClass;
    private String apiMethod;
    private int apiDomain;
    private String logApiKey;
    private boolean logActivated;
    private String logTag;
    private String logUuid;
    private String logTid;
    private AtomicInteger logSid = new AtomicInteger(0);
    private String scvLogUrl;
    private int nativeCallLogSid;
    private long nativeRequestStartTime = 0;
    private long npRequestStartTime = 0;
    private String scvNativeParams;
    private String scvNpParams;
    private long calculableTid;

    /**
     * Fills logTag, not logTid; logTid stays null until fromJson or get(previousMeta) sets it.
     */
    public MetaData() {
        logTag = getNewTid();
        logActivated = ConsoleManager.get().isActivate() || ScvManager.get().isActivate();
    }

    /**
     * Starts from the no-arg constructor, so a logTag is generated before the JSON values
     * overwrite the rest. Missing keys give 0 or "", and an empty tid is later regenerated by
     * get(previousMeta). "isSendable" replaces the constructor's logActivated value.
     */
    public static MetaData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        MetaData metaData = new MetaData();
        metaData.apiDomain = json.optInt("domain");
        metaData.logUuid = json.optString("uuid");
        metaData.logTid = json.optString("tid");
        metaData.logSid = new AtomicInteger(json.optInt("sid"));
        metaData.logActivated = json.optBoolean("isSendable");
        metaData.scvLogUrl = json.optString("scvLogUrl");

        return metaData;
    }

    /**
     * An empty or null string returns null. Unparsable text is logged and yields a fresh MetaData
     * whose logTid is the current milliseconds.
     */
    public static MetaData fromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);

            MetaData metaData = new MetaData();
            metaData.apiDomain = json.optInt("domain");
            metaData.logUuid = json.optString("uuid");
            metaData.logTid = json.optString("tid");
            metaData.logSid = new AtomicInteger(json.optInt("sid"));
            metaData.logActivated = json.optBoolean("isSendable");
            metaData.scvLogUrl = json.optString("scvLogUrl");

            return metaData;
        } catch (JSONException e) {
            LogUtils.e(TAG, "fromJSON JSONException", e);
            return new MetaData(String.valueOf(System.currentTimeMillis()));
        }
    }

    public static MetaData get() {
        return MetaData.get(null);
    }

    /**
     * With previousMeta, the id is milliseconds×1000 plus a random value from 0 to 999, and it is
     * also stored as calculableTid. Without it, the id is the milliseconds followed by the random
     * value padded to three digits. At 5000 ms with random 42, both give 5000042.
     */
    private static String getNewTid(MetaData previousMeta) {
        // SCV Log 사용 시, index를 1 증가시킨다.
        if (ScvManager.get().isActivate()) {
            ScvManager.get().increaseIndex();
        }

        if (previousMeta != null) {
            previousMeta.calculableTid = (System.currentTimeMillis() * 1000L) + new Random().nextInt(1000);
            return String.format(Locale.getDefault(), "%d", previousMeta.calculableTid);
        } else {
            return String.format(Locale.getDefault(), "%d%03d", System.currentTimeMillis(), new Random().nextInt(1000));
        }
    }

    /**
     * If getNewTid(previousMeta) never set an id, this caches the plain current milliseconds,
     * without ×1000 scaling.
     */
    public long getCalculableTid() {
        if (calculableTid == 0L) {
            calculableTid = System.currentTimeMillis();
        }
        return calculableTid;
    }

    /**
     * Leaves apiDomain unchanged.
     */
    public MetaData setApiInfo(String apiClass, String apiMethod) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;

        return this;
    }

    /**
     * A non-null previousMeta is returned as the same instance, with an empty logTid filled in
     * place. A null one yields a new MetaData whose logTag stays null.
     */
    public static MetaData get(MetaData previousMeta) {
        if (previousMeta == null) {
            String logTid = getNewTid();
            return new MetaData(logTid);
        }

        if (TextUtils.isEmpty(previousMeta.logTid)) {
            previousMeta.logTid = getNewTid(previousMeta);
        }
        LogUtils.d(TAG, "get : " + previousMeta.toString());

        return previousMeta;
    }

    public MetaData setApiInfo(String apiClass, String apiMethod, int apiDomain) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;
        this.apiDomain = apiDomain;

        return this;
    }

    private static String getNewTid() {
        return getNewTid(null);
    }

    public MetaData setApiInfo(String apiClass, String apiMethod, NcDomain apiDomain) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;
        this.apiDomain = apiDomain.getCode();

        return this;
    }

    public MetaData(String logTid) {
        this.logTid = logTid;
        this.logActivated = ConsoleManager.get().isActivate() || ScvManager.get().isActivate();
    }

    public String getApiClass() {
        return apiClass;
    }

    public int getApiDomain() {
        return apiDomain;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public String getLogApiKey() {
        return logApiKey;
    }

    public AtomicInteger getLogSid() {
        return logSid;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getLogTid() {
        return logTid;
    }

    public String getLogUuid() {
        return logUuid;
    }

    public int getNativeCallLogSid() {
        return nativeCallLogSid;
    }

    public long getNativeRequestStartTime() {
        return nativeRequestStartTime;
    }

    public long getNpRequestStartTime() {
        return npRequestStartTime;
    }

    public String getScvLogUrl() {
        return scvLogUrl;
    }

    public String getScvNativeParams() {
        return scvNativeParams;
    }

    public String getScvNpParams() {
        return scvNpParams;
    }

    public boolean isEachLogActivated() {
        return logActivated;
    }

    /**
     * Increments before returning, so after fromJson with sid 3 the first call returns 4.
     */
    public int nextLogSequenceId() {
        return logSid.incrementAndGet();
    }

    public void setNativeCallLogSid(int nativeCallLogSid) {
        this.nativeCallLogSid = nativeCallLogSid;
    }

    public void setNativeRequestStartTime(long nativeRequestStartTime) {
        this.nativeRequestStartTime = nativeRequestStartTime;
    }

    public void setNpRequestStartTime(long npRequestStartTime) {
        this.npRequestStartTime = npRequestStartTime;
    }

    public void setScvNativeParams(String scvNativeParams) {
        this.scvNativeParams = scvNativeParams;
    }

    public void setScvNpParams(String scvNpParams) {
        this.scvNpParams = scvNpParams;
    }

    @Override
    public String toString() {
        // Omits calculableTid and nativeCallLogSid.
        return "MetaData{" +
                "apiClass='" + apiClass + '\'' +
                ", apiMethod='" + apiMethod + '\'' +
                ", apiDomain=" + apiDomain +
                ", logApiKey='" + logApiKey + '\'' +
                ", logActivated=" + logActivated +
                ", logTag='" + logTag + '\'' +
                ", logUuid='" + logUuid + '\'' +
                ", logTid='" + logTid + '\'' +
                ", scvLogUrl='" + scvLogUrl + '\'' +
                ", logSid=" + logSid + '\'' +
                ", nativeRequestStartTime=" + nativeRequestStartTime + '\'' +
                ", npRequestStartTime=" + npRequestStartTime + '\'' +
                ", scvNativeParams=" + scvNativeParams + '\'' +
                ", scvNpParams=" + scvNpParams +
                '}';
    }
}
