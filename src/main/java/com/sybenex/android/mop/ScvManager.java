/*
 * Process-wide singleton that holds the log session state: context, API key, tag, server host,
 * branch, a running index, instance and device ids, and an activation flag. initialize has to run
 * first. It fills this state from the params map and then either activates at once for
 * engine-driven use or registers with ApiLogManager and activates only when that call succeeds.
 * send then posts request JSON through ScvHttp to a URL built from the host and API key, and
 * ScvHttp reads the context and API key back from here.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScvManager {
    private static final String TAG = ScvManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in get sees a fully constructed instance.
     */
    private static volatile ScvManager mInstance = null;
    /**
     * With this empty default, send builds a URL that starts directly with the "/scvlog" path.
     */
    private static final String DEFAULT_SERVER_HOST = "";
    private static final String DEFAULT_BRANCH_KEY = "DEFAULT";
    /**
     * The index starts at 1, is reset to 1 by each initialize, and grows by one on each
     * increaseIndex.
     */
    private static final int INDEX_INITIAL_VALUE = 1;

    private static final String KEY_PARAM_BRANCH = "branch";
    private static final String KEY_PARAM_TAG = "tag";
    private static final String KEY_PARAM_SERVER_HOST = "server_host";
    private static final String KEY_PARAM_BY_ENGINE = "by_engine";
    private static final String KEY_PARAM_INSTANCE_ID = "instance_id";
    private static final String KEY_HEADER_TAG = "tag";
    private static final String KEY_PARAM_DEVICE_ID = "device_id";

    private Context mContext;
    private String mApiKey;
    private String mTag;
    /**
     * Stays false until initialize succeeds; until then send drops every log not marked
     * sendImmediately.
     */
    private boolean mActivate;
    private String mScvServerHost;
    private String mBranchKey;
    private int mIndex;
    private long mInstanceId;
    private String mDeviceId;

    /*package*/ String getCachedHostname() {
        // Locking on this instance keeps two callers from starting parallel lookups.
        synchronized (this) {
            if(mCachedHostname==null) {
                Runnable getHostNameTask = new Runnable() {
                    @Override
                    public void run() {
                        mCachedHostname = Utils.getHostName();
                    }
                };
                Thread getHostNameTaskThread = new Thread(getHostNameTask);
                getHostNameTaskThread.start();
                try {
                    // Waits at most 500 ms. A slower lookup returns null this time, may fill the
                    // field later, and another call made while it is still null starts a new
                    // lookup.
                    getHostNameTaskThread.join(500);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "getHostName exception: ", e);
                }
            }
        }
        return mCachedHostname;
    }

    private String mCachedHostname;

    private String mEffectiveDataType;

    public static ScvManager get() {
        // The double-checked locking takes the class lock only while no instance exists.
        if (ScvManager.mInstance == null) {
            synchronized (ScvManager.class) {
                if (ScvManager.mInstance == null) {
                    ScvManager.mInstance = new ScvManager();
                }
            }
        }
        return ScvManager.mInstance;
    }

    private ScvManager() {
        mActivate = false;
        mBranchKey = DEFAULT_BRANCH_KEY;
        mIndex = INDEX_INITIAL_VALUE;
        mInstanceId = 0;
        mDeviceId = null;
    }

    /*package*/ void initialize(
            Context appContext,
            String apiKey,
            Map<String, Object> params,
            final MetaData metadata,
            final NcCallback callback)
    {
        // A forced disable reports SCV_FORCIBLY_DISABLED without touching any state; metadata and
        // callback must be non-null here.
        if (NcEnvironment.get().isForcedScvDisabled() == true) {
            int apiDomain = metadata.getApiDomain();
            callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.SCV_FORCIBLY_DISABLED));
            return;
        }

        if (ConsoleManager.get().isActivate() == true) {
            int apiDomain = metadata.getApiDomain();
            callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.TOO_BUSY));
            return;
        }

        // Keeps the application context, not the context that was passed in.
        mContext = appContext.getApplicationContext();
        mApiKey = apiKey;

        boolean isByEngine = false;
        if (params != null) {
            // Each entry is used only if present and of the expected type; otherwise the value set
            // by an earlier initialize on this singleton stays.
            if (params.containsKey(KEY_PARAM_BRANCH) && params.get(KEY_PARAM_BRANCH) instanceof String) {
                mBranchKey = (String) params.get(KEY_PARAM_BRANCH);
            }
            if (params.containsKey(KEY_PARAM_TAG) && params.get(KEY_PARAM_TAG) instanceof String) {
                mTag = (String) params.get(KEY_PARAM_TAG);
            }
            if (params.containsKey(KEY_PARAM_SERVER_HOST) && params.get(KEY_PARAM_SERVER_HOST) instanceof String) {
                mScvServerHost = (String) params.get(KEY_PARAM_SERVER_HOST);
            }

            if (params.containsKey(KEY_PARAM_BY_ENGINE) && params.get(KEY_PARAM_BY_ENGINE) instanceof Boolean) {
                isByEngine = (boolean) params.get(KEY_PARAM_BY_ENGINE);
            }
            // The instance and device ids from params are honored only when by_engine is true.
            if (isByEngine == true && params.containsKey(KEY_PARAM_INSTANCE_ID) && params.get(KEY_PARAM_INSTANCE_ID) instanceof Long) {
                mInstanceId = (long) params.get(KEY_PARAM_INSTANCE_ID);
            }

            if (isByEngine == true && params.containsKey(KEY_PARAM_DEVICE_ID) && params.get(KEY_PARAM_DEVICE_ID) instanceof String) {
                mDeviceId = (String) params.get(KEY_PARAM_DEVICE_ID);
            }
        }

        if (mScvServerHost == null) {
            mScvServerHost = DEFAULT_SERVER_HOST;
        }

        if (TextUtils.isEmpty(mBranchKey)) {
            mBranchKey = DEFAULT_BRANCH_KEY;
        }

        mIndex = INDEX_INITIAL_VALUE;

        // Activation is cleared before any reconnect. In the non-engine path it turns true only in
        // the success branch of the callback, so an error leaves logging inactive.
        mActivate = false;
        if (isByEngine == true) {
            mActivate = true;
        } else {
            // Non-engine sessions use the current time in milliseconds as their instance id.
            mInstanceId = System.currentTimeMillis();

            ApiLogManager.get().init(new ScvHttp.ResponseHandler() {
                @Override
                public void onResponse(NcJSONObject result, NcJSONObject error) {
                    NcResult ncResult = null;
                    if (error != null) {
                        ncResult = NcResultBuilder.buildError(error);
                    } else {
                        // The result is non-null here because ScvHttp passes a null error only
                        // together with a parsed result.
                        JSONObject dataJSONObject = result.optJSONObject("data");
                        if (dataJSONObject != null) {
                            ncResult = NcResultBuilder.buildSuccess(dataJSONObject);
                        } else {
                            ncResult = NcResultBuilder.buildSuccess();
                        }
                        mActivate = true;
                    }
                    callback.onCompleted(ncResult);
                }
            }, metadata);
        }
    }

    /*package*/ void send(final JSONObject requestJSONObject, MetaData metadata, boolean sendImmediately, ScvHttp.ResponseHandler handler) {

        if (NcEnvironment.get().isForcedScvDisabled() == true) {
            return;
        }

        // sendImmediately skips the activation and metadata checks; otherwise both activation and
        // each-log metadata are required.
        if (sendImmediately || (mActivate && metadata != null && metadata.isEachLogActivated())) {
            try {
                // A request without a "head" object is logged and still sent, just without the
                // tag.
                JSONObject headerJSONObject = requestJSONObject.getJSONObject("head");
                if (mTag != null) {
                    headerJSONObject.put(KEY_HEADER_TAG, mTag);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException ", e);
            }
            ScvHttp.send(mScvServerHost + String.format("/scvlog/v1.0/producer/message/%s/send", mApiKey),
                    requestJSONObject,
                    handler);

            LogUtils.d(TAG, "[Send]" + requestJSONObject);
        }
    }

    /*package*/ String getBranchKey() { return mBranchKey; }

    /*package*/ long getInstanceId() { return mInstanceId; }

    /*package*/ String getDeviceId() { return mDeviceId; }

    /*package*/ int getIndex() { return mIndex; }

    /*package*/ void increaseIndex() {
        ++mIndex;
    }

    /*package*/ String getApiKey() { return mApiKey; }

    /*package*/ String getTag() { return mTag; }

    /*package*/ String getEffectiveDataType() {
        return mEffectiveDataType;
    }

    /*package*/ void setEffectiveDataType(String effectiveDataType) {
        mEffectiveDataType = effectiveDataType;
    }

    public boolean isActivate() {
        return mActivate;
    }

    /*package*/ Context getContext() {
        return mContext;
    }

}
