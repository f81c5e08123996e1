/*
 * Sends a health check and translation requests. Each one builds a JSON body, gets a request from
 * an NlpRequest factory and executes it, and resultListener turns the answer into the callback's
 * result. The health check uses no session and picks its target from a single string argument. The
 * other two calls read the stored session first and stop through logoutInternalWithCallback when
 * it is empty. A JSONException while the body is filled answers INVALID_JSON_DATA and sends
 * nothing. get() creates one shared instance on first use.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.requests.NlpRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Translation calls. The health check needs no session; the translations end through
 * logoutInternalWithCallback when there is none.
 */
class NlpManager extends BaseManager {
    private static NlpManager mInstance = null;

    private NlpManager() {
    }

    /**
     * Synchronized on the class, so two threads calling get() at the same moment still receive the
     * same instance.
     */
    static synchronized NlpManager get() {
        if (mInstance == null) {
            mInstance = new NlpManager();
        }
        return mInstance;
    }

    /**
     * A value starting with "http" is the board server to ask; any other non-empty value is a
     * region, sent in the body. With null the API gateway's default board server answers.
     */
    void checkBoardServerHealth(String url, NcCallback callback, MetaData meta) {
        JSONObject data = new JSONObject();
        BaseHttpRequest request;
        try {
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                data.put("region", url);
            }
            request = NlpRequest.checkHealth(data, resultListener(callback, meta));
        } catch (JSONException e) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
            return;
        }
        // setHost works on a request that has already been built, so it comes after the factory
        // call, and it must come before execute for the call to reach that server.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            request.setHost(url);
        }
        request.execute(meta);
    }

    /**
     * A message with a title is translated as mail, one without as short text.
     */
    void translateText(String requestId, String targetLang, String gameCode, String sourceTitle, String sourceContent,
                       NcCallback callback, MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("request_id", requestId);
            data.put("target_lang", targetLang);
            data.put("game_code", gameCode);
            data.put("content", sourceContent);
            // An empty title stays out of the body. The same emptiness test below picks the
            // short-text endpoint, so the body and the endpoint always agree.
            if (!TextUtils.isEmpty(sourceTitle)) {
                data.put("title", sourceTitle);
            }
        } catch (JSONException e) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
            return;
        }
        if (TextUtils.isEmpty(sourceTitle)) {
            NlpRequest.translateShortText(data, session, resultListener(callback, meta)).execute(meta);
        } else {
            NlpRequest.translateMail(data, session, resultListener(callback, meta)).execute(meta);
        }
    }

    /**
     * extraData keys are copied into the body after the names, so they can replace them.
     */
    void transliterateCharacterName(List<String> characterNames, String targetLang, Map<String, Object> extraData,
                                    NcCallback callback, MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("names", new JSONArray(characterNames));
            data.put("target_lang", targetLang);
            if (extraData != null) {
                for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                    // JSONObject.wrap turns maps, collections and arrays into JSON values. put
                    // replaces an existing key, so an extra key "names" or "target_lang"
                    // overwrites the value set above.
                    data.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
            return;
        }
        NlpRequest.translateUserName(data, session, resultListener(callback, meta)).execute(meta);
    }
}
