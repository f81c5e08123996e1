/*
 * Builds the guardian-consent requests for one guardian session: the age-limit check, sending and
 * verifying the guardian's email, recording agreement, and reading the policies. Every method
 * signs with the same APP token, so no user session is needed. The session id goes into each path
 * as given. verifyEmail and agree attach a body only when their token arguments are present. The
 * usual flow is send, then verify, then agree, but nothing here enforces that order.
 */
package com.sybenex.android.mop.apigate.requests;

import android.text.TextUtils;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.volley.Request;

public class GuardianRequest {

    /**
     * One APP token with a null value is built once and shared by all five request builders.
     */
    private static final NcAccessToken ACCESS_TOKEN = new NcAccessToken(NcAccessToken.Type.APP, null);

    public static NcHttpRequest meetAgeLimit(String guardianSessionId,
                                             BaseHttpRequest.Listener listener) {
        // The guardian session id is inserted without URL encoding, so it must already be safe to
        // use as a path segment.
        String strUrl = String.format("/guardian/v1.0/sessions/%s/meet_age_limit", guardianSessionId);
        return new NcHttpRequest(Request.Method.POST, strUrl, null, ACCESS_TOKEN, listener);
    }

    public static NcHttpRequest sendEmail(String guardianSessionId, String locale,
                                          String guardianEmail, BaseHttpRequest.Listener listener) {
        String strUrl = String.format("/guardian/v1.0/sessions/%s/email/send", guardianSessionId);
        // The body is always built here, even when locale or email is empty.
        NcJSONObject params = new NcJSONObject();
        params.put("locale", locale);
        params.put("guardian_email", guardianEmail);

        return new NcHttpRequest(Request.Method.POST, strUrl, params, ACCESS_TOKEN, listener);
    }

    public static NcHttpRequest verifyEmail(String guardianSessionId, String emailTokenId,
                                            String emailTokenSecret, BaseHttpRequest.Listener listener) {
        String strUrl = String.format("/guardian/v1.0/sessions/%s/email/verify", guardianSessionId);
        NcJSONObject params = null;
        // TextUtils.isEmpty is true for null or zero length. If either the id or the secret is
        // missing, no body is sent at all, rather than a body with only one field.
        if (!TextUtils.isEmpty(emailTokenId) && !TextUtils.isEmpty(emailTokenSecret)) {
            params = new NcJSONObject();
            params.put("email_token_id", emailTokenId);
            params.put("email_token_secret", emailTokenSecret);
        }
        return new NcHttpRequest(Request.Method.POST, strUrl, params, ACCESS_TOKEN, listener);
    }

    public static NcHttpRequest agree(String guardianSessionId, String verifiedGuardianEmailToken,
                                      BaseHttpRequest.Listener listener) {
        String strUrl = String.format("/guardian/v1.0/sessions/%s/agree", guardianSessionId);
        NcJSONObject params = null;
        // With no verified email token, the POST goes out with a null body.
        if (!TextUtils.isEmpty(verifiedGuardianEmailToken)) {
            params = new NcJSONObject();
            params.put("verified_guardian_email_token", verifiedGuardianEmailToken);
        }
        return new NcHttpRequest(Request.Method.POST, strUrl, params, ACCESS_TOKEN, listener);
    }

    public static NcHttpRequest getPolicies(BaseHttpRequest.Listener listener) {
        return new NcHttpRequest(Request.Method.GET, "/guardian/v1.0/policies", null, ACCESS_TOKEN, listener);
    }
}
