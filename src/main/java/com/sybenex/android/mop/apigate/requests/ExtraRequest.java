/*
 * Builds requests for reports, good reviews, geolocation lookup and restricted report queries.
 * Each method wraps a fixed API path, an optional body and a token into an NcHttpRequest that the
 * caller then sends. Most use a SESSION token built from the given string. getGeolocations can
 * instead use an APP token and the longer NcHttpRequest constructor.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.volley.Request;

public class ExtraRequest {

    public static NcHttpRequest report(NcJSONObject data, String sessionToken,
                                       BaseHttpRequest.Listener listener) {
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        // The report payload goes as the POST body; the path is fixed and carries no ids.
        return new NcHttpRequest(Request.Method.POST, "/reports/v1.0/session/reports", data, token, listener);
    }

    public static NcHttpRequest registerGoodReview(NcJSONObject data, String sessionToken,
                                                   BaseHttpRequest.Listener listener) {
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.POST, "/good_reviews/v2.0/reviews", data, token, listener);
    }

    public static NcHttpRequest getGoodReviewStatus(NcJSONObject data, String sessionToken,
                                                  BaseHttpRequest.Listener listener) {
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        // A GET with a null body, so the status request carries nothing but the session token.
        return new NcHttpRequest(Request.Method.GET, "/good_reviews/v2.0/reviews/me/status", null, token, listener);
    }

    public static NcHttpRequest getGeolocations(boolean isSession, String sessionToken,
                                                BaseHttpRequest.Listener listener) {
        // Country and city are formatted in as empty values, so the query always names both keys
        // with nothing after the equals sign.
        String strUrl = new StringBuffer().append("/geolocations/v1.0/me").append(String.format("?country=%s&city=%s","","")).toString();

        // The flag selects only the token type and constructor; both branches reuse the same token
        // string and URL. The false branch adds an integer argument and the timeout from
        // NcEnvironment.
        if (isSession) {
            NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
            return new NcHttpRequest(Request.Method.GET, strUrl, null, token, listener);
        } else {
            NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, sessionToken);
            return new NcHttpRequest(Request.Method.GET, strUrl, null, token, Integer.valueOf(34), NcEnvironment.get().getApiGateMapLogTimeout(), listener);
        }
    }

    public static NcHttpRequest getReportRestricted(NcJSONObject data, String sessionToken,
                                                    BaseHttpRequest.Listener listener) {
        // Because this is a GET with a null body, the filter values in data reach the server only
        // through the query string that Utils.addParameterToUrl builds.
        String strUrl = Utils.addParameterToUrl("/reports/v1.0/session/reports/restricted", data);
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.GET, strUrl, null, token, listener);
    }
}
