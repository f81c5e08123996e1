/*
 * Builds the two coupon API requests, both authorised with a session token. consumeCoupon posts
 * the given JSON to a coupon's redeem path. getConsumedCoupons fetches one page of coupons with no
 * body.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.volley.Request;

import org.json.JSONObject;

public class CouponRequest {

    public static NcHttpRequest consumeCoupon(final JSONObject data, final String couponId,
                                              final String sessionToken, BaseHttpRequest.Listener listener) {
        // The coupon id goes through Utils.UrlEncode before it becomes a path segment, so it must
        // not be encoded by the caller as well.
        String strUrl = String.format("/coupon/v2.0/me/coupons/%s/redeem", Utils.UrlEncode(couponId));
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        // 1: POST
        return new NcHttpRequest(Request.Method.POST, strUrl, data, token, listener);
    }

    public static NcHttpRequest getConsumedCoupons(int page_index, int page_size,
                                                   String sessionToken, BaseHttpRequest.Listener listener) {
        // The ints are formatted with %s as plain decimals, so page_index 2 and page_size 20 give
        // "...pages?page_index=2&page_size=20"; neither value is range-checked.
        String strUrl = String.format("/coupon/v2.0/me/coupons/pages?page_index=%s&page_size=%s", page_index, page_size);
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        // 0: GET
        return new NcHttpRequest(Request.Method.GET, strUrl, null, token, listener);
    }
}
