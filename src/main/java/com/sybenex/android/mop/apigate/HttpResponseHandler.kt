/*
 * Turns Volley callbacks for a request into calls to request.onResponse with either a data object
 * or an error object. Success bodies are parsed into an NcJSONObject, with a top-level array
 * wrapped under NcJSONObject.KEY_ARRAY. Failures are mapped by error class, and for server errors
 * by HTTP status, to an NcError code. onError builds the error JSON, logs it and delivers it.
 */
package com.sybenex.android.mop.apigate

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcError.Error
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.volley.NetworkError
import com.sybenex.android.volley.NoConnectionError
import com.sybenex.android.volley.Response
import com.sybenex.android.volley.ServerError
import com.sybenex.android.volley.TimeoutError
import com.sybenex.android.volley.VolleyError

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

// Volley Response Handler
internal class HttpResponseHandler(val request: BaseHttpRequest) : Response.Listener<String>, Response.ErrorListener {
    companion object {
        private val TAG = HttpResponseHandler::class.java.simpleName
    }

    override fun onResponse(response: String?) {
        try {
            request.log("API Success", response)
            // An empty or null body is a success with an empty object. Otherwise the first token
            // picks the parse: an object is parsed as is and anything else as an array, so a bare
            // body like 123 throws and becomes INVALID_JSON_DATA with the raw text.
            val data : NcJSONObject = if (response.isNullOrEmpty()) {
                NcJSONObject()
            }else {
                if (JSONTokener(response).nextValue() is JSONObject) {
                    NcJSONObject(response)
                } else {
                    NcJSONObject().apply {
                        put(NcJSONObject.KEY_ARRAY, JSONArray(response))
                    }
                }
            }
            request.onResponse(data, null)
        } catch (e: JSONException) {
            LogUtils.e(TAG, "JSONException: ", e)
            onError(Error.INVALID_JSON_DATA, response)
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        // A null error is ignored and request.onResponse is not called.
        if(error == null)
            return

        // 0 when the error carries no network response.
        val httpStatus = error.networkResponse?.statusCode ?: 0
        // The first matching branch wins, so a branch for a subclass must stay above its parent's
        // branch.
        when (error) {
            is NoConnectionError -> {
                onError(Error.NETWORK_NO_CONNECTION, error.message, httpStatus)
            }
            is TimeoutError -> {
                onError(Error.NETWORK_TIMEOUT, error.message, httpStatus)
            }
            is NetworkError -> {
                onError(Error.NETWORK_ERROR, error.message, httpStatus)
            }
            is ServerError -> {
                // 에러 발생 구간 및 http status code 별 처리항목
                var handled = false
                // Statuses not listed here, and a ServerError with no network response, leave
                // handled false and fall to UNHANDLED_HTTP_STATUS_CODE below.
                error.networkResponse?.run handleServerError@ {
                    when (this.statusCode) {
                        404 -> {
                            // http status : 404
                            // url 을 처리할수 없다. 잘못된 서버/url 로 요청했음.
                            onError(Error.PAGE_NOT_FOUND, error.message, this.statusCode)
                            handled = true
                        }
                        503 -> {
                            // Only the exact header value "true" gives CIRCUIT_BREAKING; a missing
                            // or other value gives SERVICE_UNAVAILABLE.
                            when (this.headers["x-envoy-overloaded"]) {
                                "true" -> {
                                    onError(Error.CIRCUIT_BREAKING, error.message, this.statusCode)
                                }
                                else -> {
                                    // 서버가 죽었거나 응답할수 없음.
                                    onError(Error.SERVICE_UNAVAILABLE, error.message, this.statusCode)
                                }
                            }
                            handled = true
                        }
                        504 -> {
                            // http status : 504
                            // 게이트웨이 타임아웃
                            onError(Error.GATEWAY_TIMEOUT, error.message, this.statusCode)
                            handled = true
                        }
                        500 -> {
                            // http status : 500
                            val json = String(this.data)
                            try {
                                request.log("API Error", json)
                                request.onResponse(null, NcJSONObject(json, this.statusCode))
                            } catch (e: JSONException) {
                                // json 데이터가 아님.
                                onError(Error.INVALID_JSON_DATA, json, this.statusCode)
                            } catch (e: Exception) {
                                onError(Error.UNKNOWN, e.message, this.statusCode)
                            }
                            handled = true
                        }
                    }
                }
                if (!handled) {
                    // 서버에서 전달한 http status 가 처리 대상이 아니다.
                    // 미정의의 http status 를 서버에서 반환하고 있음.
                    onError(Error.UNHANDLED_HTTP_STATUS_CODE, "Unhandled http status", httpStatus)
                }
            }
            else -> {
                // 알수 없는 에러
                when{
                    // For other error classes, a status that NcError.isHttpStatusError accepts is
                    // still reported as unhandled rather than UNKNOWN.
                    NcError.isHttpStatusError(httpStatus) -> onError(Error.UNHANDLED_HTTP_STATUS_CODE, "Unhandled http status", httpStatus)
                    else -> onError(Error.UNKNOWN, error.message, httpStatus)
                }
            }
        }
    }

    private fun onError(error: Error, message: String?, httpStatus: Int = 0) {
        // Statuses that NcError.isHttpStatusError rejects are sent as 0; the JSON is logged, then
        // delivered as the error with null data.
        val errorJson = NcError.buildErrorJsonObject(error, if(NcError.isHttpStatusError(httpStatus)) httpStatus else 0, message)
        request.log("API Error", errorJson.toString())
        request.onResponse(null, errorJson)
    }

}
