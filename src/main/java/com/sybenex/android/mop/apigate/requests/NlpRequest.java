/*
 * Builds the translation API requests: a health check, plus short text, batch, mail and user-name
 * translation. Each posts the caller's JSON unchanged to a fixed path. The health check uses an
 * APP token with a null value. The other builders use a SESSION token, except one batch overload
 * that takes a ready-made token and the extended NcHttpRequest constructor.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.volley.Request;

import org.json.JSONObject;

public class NlpRequest {

    public static NcHttpRequest checkHealth(JSONObject data, BaseHttpRequest.Listener listener) {
        // The health check needs no user session, so a fresh APP token with no value is used.
        final NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, null);
        return new NcHttpRequest(Request.Method.POST, "/translation/v1.0/health", data, token, listener);
    }

    public static NcHttpRequest translateShortText(final JSONObject data, String sessionToken,
                                                    BaseHttpRequest.Listener listener) {
        final NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.POST, "/translation/v1.0/short_text", data, token, listener);
    }

    /**
     * This overload and the next differ only in their second parameter type. A call that passes a
     * bare null there is therefore ambiguous and will not compile; cast it to pick one.
     */
    public static NcHttpRequest translateBatchText(final JSONObject data, String sessionToken,
                                                   final BaseHttpRequest.Listener listener) {
        final NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.POST, "/translation/v1.0/batch", data, token, listener);
    }

    public static NcHttpRequest translateBatchText(final JSONObject data, final NcAccessToken token,
                                                   final BaseHttpRequest.Listener listener) {
        // Unlike its sibling, this overload adds an integer argument and the NcEnvironment
        // timeout. The caller chooses the token type.
        return new NcHttpRequest(Request.Method.POST, "/translation/v1.0/batch", data, token, Integer.valueOf(34), NcEnvironment.get().getApiGateMapLogTimeout(), listener);
    }

    public static NcHttpRequest translateMail(final JSONObject data, String sessionToken,
                                                   BaseHttpRequest.Listener listener) {
        final NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.POST, "/translation/v1.0/mail", data, token, listener);
    }

    /**
     * User-name translation takes the same session-token form as the short text and mail calls.
     */
    public static NcHttpRequest translateUserName(final JSONObject data, final String sessionToken,
                                                  final BaseHttpRequest.Listener listener) {
        final NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.POST, "/translation/v1.0/username", data, token, listener);
    }
}
