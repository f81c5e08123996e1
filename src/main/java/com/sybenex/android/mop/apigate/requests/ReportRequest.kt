/*
 * Builds, without sending, the enforcement (report) API requests. Each internal function wraps the
 * caller's access token as a SESSION NcAccessToken and returns an NcHttpRequest bound to the given
 * listener. The reads put their inputs in the path or query string, while postReports turns its
 * map into a JSON body.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.extensions.loge
import com.sybenex.android.volley.Request
import org.json.JSONException

object ReportRequest {

    /**
     * Log tag used when a report map cannot be converted to JSON.
     */
    private val TAG = ReportRequest::class.java.simpleName

    /**
     * 신고 유형별 컨텍스트 데이터 조회
     *
     * @param reportTypeId
     * @param accessToken
     * @param listener
     */
    internal fun getContextDataByReportTypeId(
        reportTypeId: String,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // reportTypeId is inserted into the path as given; for example "7" gives
        // /enforcement/v1.0/report_types/7/context.
        val apiPath = String.format("/enforcement/v1.0/report_types/%s/context", reportTypeId)
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(Request.Method.GET, apiPath, null, token, listener)
    }

    /**
     * 당일 신고 한도 조회
     *
     * @param params
     * @param accessToken
     * @param listener
     */
    internal fun getMyDailyReportLimits(
        params: Map<String?, String?>,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // The params map becomes the query string, so no body is sent.
        val url = Utils.addParameterToUrl("/enforcement/v1.0/reports/daily_report_limits", params)
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(Request.Method.GET, url, null, token, listener)
    }

    /**
     * 신고 첨부 파일 토큰 발급
     *
     * @param accessToken Bearer {accessToken}
     * @param listener
     */
    internal fun postAttachmentToken(
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        // No body is sent; the request carries only the session token.
        return NcHttpRequest(Request.Method.POST, "/enforcement/v1.0/reports/attachments;token", null, token, listener)
    }

    /**
     * 신고 API 요청 api2
     *
     * @param params
     * @param accessToken Bearer {accessToken}
     * @param listener
     */
    internal fun postReports(
        params: Map<String?, Any?>,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        var requestParams: NcJSONObject? = null
        try {
            requestParams = NcJSONObject(Utils.mapToJson(params))
        } catch (e: JSONException) {
            loge(TAG, "JSONException", e)
        }
        // If mapToJson threw a JSONException, the error has already been logged. The request still
        // goes out with an empty body instead of failing.
        if (requestParams == null) {
            requestParams = NcJSONObject()
        }
        return NcHttpRequest(
            Request.Method.POST,
            "/enforcement/v2.0/reports",
            requestParams,
            token,
            listener)
    }
}
