/*
 * Builds the three daily stamp requests, which differ only in the API path. Each one goes through
 * post, which wraps the session string in a SESSION-type NcAccessToken and returns a POST
 * NcHttpRequest carrying params.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.volley.Request;

/**
 * Daily stamp requests. All three send their parameters as a JSON body, so they are POSTs.
 */
public class DailyStampRequest {

    public static NcHttpRequest getMyDashboards(NcJSONObject params, String session, BaseHttpRequest.Listener listener) {
        return post(Apis.DAILY_DASH_BOARDS, params, session, listener);
    }

    public static NcHttpRequest getPolicyInfo(NcJSONObject params, String session, BaseHttpRequest.Listener listener) {
        return post(Apis.DAILY_DASH_POLICIES, params, session, listener);
    }

    public static NcHttpRequest takeRewards(NcJSONObject params, String session, BaseHttpRequest.Listener listener) {
        return post(Apis.DAILY_DASH_REWARDS, params, session, listener);
    }

    /**
     * The listener is handed unchanged to the NcHttpRequest constructor, so each of the three
     * callers receives its result through the listener it passed in.
     */
    private static NcHttpRequest post(String path, NcJSONObject params, String session, BaseHttpRequest.Listener listener) {
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        return new NcHttpRequest(Request.Method.POST, path, params, token, listener);
    }
}
