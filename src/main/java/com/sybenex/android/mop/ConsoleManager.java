/*
 * Holds one set of log settings and forwards JSON log objects to a remote log endpoint. A lazily
 * created singleton keeps the application context, API key, optional tag and server host.
 * initialize fills these and sets the active flag, and send does nothing until that flag is set.
 * getCachedAdid fills its own cache from a callback passed to NcUtil.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleManager {
    private static final String TAG = ConsoleManager.class.getSimpleName();
    private static final String DEFAULT_SERVER_HOST = "";
    private static final String KEY_ADID = "adid";
    private static ConsoleManager mInstance;

    private boolean mActivate = false;
    private Context mContext;
    private String mApiKey;
    private String mTag;
    private String mScvServerHost;
    private String mCachedAdid;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static ConsoleManager get() {
        if (mInstance == null) {
            synchronized (ConsoleManager.class) {
                if (mInstance == null) {
                    mInstance = new ConsoleManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts a new lookup on every call while nothing is cached. If the callback runs after this
     * method returns, that call yields null and a later call gets the cached value.
     */
    String getCachedAdid() {
        if (mCachedAdid == null) {
            NcUtil.getAdvertisingIdInternal(mContext, new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    // optString gives an empty string, not null, when the key is absent, so a
                    // finished lookup is never repeated. A failed lookup has no data and leaves
                    // the cache empty.
                    if (ncResult.isSucceed()) mCachedAdid = ncResult.getData().optString(KEY_ADID);
                }
            });
        }

        return mCachedAdid;
    }

    /**
     * Returns false and changes nothing while ScvManager reports itself active. Only String values
     * of "tag" and "server_host" are taken. The default host is applied only while the field is
     * null, so a second call without "server_host" keeps the earlier host.
     */
    boolean initialize(Context context, String apiKey, Map<String, Object> options) {
        if (ScvManager.get().isActivate()) {
            return false;
        }

        mContext = context.getApplicationContext();
        mApiKey = apiKey;

        if (options != null) {
            if (options.containsKey("tag")
                    && (options.get("tag") instanceof String)) {
                mTag = (String) options.get("tag");
            }

            if (options.containsKey("server_host")
                    && options.get("server_host") instanceof String) {
                mScvServerHost = (String) options.get("server_host");
            }
        }

        if (mScvServerHost == null) {
            mScvServerHost = DEFAULT_SERVER_HOST;
        }

        mActivate = true;
        return true;
    }

    void send(JSONObject jsonObject, MetaData metaData) {
        if (mActivate == false) {
            return;
        }

        if (metaData == null || metaData.isEachLogActivated() == false) {
            return;
        }

        try {
            // A missing or non-object "head" is only logged, and the log is still sent, just
            // without the tag.
            JSONObject head = jsonObject.getJSONObject("head");
            if (mTag != null) {
                head.put("tag", mTag);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException ", e);
        }

        // With API key "k1", the host gets "/scvlog/v1.0/producer/message/k1/send" appended.
        String url = mScvServerHost +
                String.format(Constants.ApiUri.SCV_SERVER_SEND, mApiKey);

        ConsoleHttp.send(url, jsonObject, new ConsoleHttp.ResponseHandler() {
            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.d(TAG, result);
                }
            }
        });

        LogUtils.d(TAG, "[Send]" + jsonObject.toString());
    }

    String getApiKey() {
        return mApiKey;
    }

    Context getContext() {
        return mContext;
    }

    public boolean isActivate() {
        return mActivate;
    }

}
