package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.volley.Request

/**
 * Builds push-related requests. Every method only builds and returns an NcHttpRequest and never
 * sends it.
 */
object PushRequest {

    // 푸시 공급자 코드 값
    const val VALUE_PUSH_PROVIDER_CODE_GCM = "GCM"

    /**
     * 푸시 버튼의 액션 키를 지정된 URL로 전송하는 API
     *
     * @param pushButtonActionUrl 요청을 보낼 호스트
     * @param actionKey 전송할 액션 키
     * @return
     */
    @JvmStatic
    fun sendPushActionKey(
        pushButtonActionUrl: String,
        actionKey: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest{
        val params = NcJSONObject()
        params.put("action_key", actionKey)
        // The parameters are appended to an empty path. The destination is supplied through host
        // below, not through this URL.
        val url = Utils.addParameterToUrl("", params)
        // An APP-type token with a null value, unlike the SESSION tokens used by the other
        // requests in this file.
        val token = NcAccessToken(NcAccessToken.Type.APP, null)
        val request = NcHttpRequest(Request.Method.GET, url, null, token, listener, false)
        // The caller's URL becomes the request host after construction.
        request.host = pushButtonActionUrl
        return request
    }


    /**
     * Shared by post, delete and get, so all three identify the device with the same app_id,
     * provider code and device token. The provider code is always GCM, whatever produced
     * deviceToken.
     */
    private fun makeDeviceTopicsRequestParams(deviceToken: String): NcJSONObject {
        return NcJSONObject().apply {
            put("app_id", NcPlatformSdk.getAppIdInternal())
            put("push_provider_code", VALUE_PUSH_PROVIDER_CODE_GCM)
            put("device_token", deviceToken)
        }
    }

    /**
     * 등록된 디바이스 정보에 대해 특정 토픽을 구독하는 API
     *
     * @param accessToken
     * @param deviceToken fcm의 토큰값을 넣어주면 된다.
     * @param topic 구독하고자 하는 키 값
     * @param listener
     * @return
     */
    @JvmStatic
    fun postDeviceTopics(
        accessToken: String?,
        deviceToken: String,
        topic: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // topic is inserted into the path as is, so it must form a single path segment.
        val apiPath = String.format("/mobile_push/v1.0/device/topics/%s", topic)
        val params = makeDeviceTopicsRequestParams(deviceToken)
        return NcHttpRequest(
            Request.Method.POST,
            apiPath,
            params,
            NcAccessToken(NcAccessToken.Type.SESSION, accessToken),
            listener
        )
    }

    /**
     * 등록된 디바이스 정보에 대해 특정 토픽을 구독해지하는 API
     *
     * @param accessToken
     * @param deviceToken fcm의 토큰값을 넣어주면 된다.
     * @param topic 구독해지하고자 하는 키 값
     * @param listener
     * @return
     */
    @JvmStatic
    fun deleteDeviceTopics(
        accessToken: String?,
        deviceToken: String,
        topic: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // Same path and parameters as postDeviceTopics. Only the method code differs.
        val apiPath = String.format("/mobile_push/v1.0/device/topics/%s", topic)
        val params = makeDeviceTopicsRequestParams(deviceToken)
        return NcHttpRequest(
            Request.Method.DELETE,
            apiPath,
            params,
            NcAccessToken(NcAccessToken.Type.SESSION, accessToken),
            listener
        )
    }

    /**
     * 등록된 디바이스 정보에 대해 구독하고 있는 토픽 목록를 반환하는 API
     *
     * @param accessToken
     * @param deviceToken
     * @param listener
     * @return
     */
    @JvmStatic
    fun getDeviceTopics(
        accessToken: String?,
        deviceToken: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val apiPath = "/mobile_push/v1.0/device/topics"
        val params = makeDeviceTopicsRequestParams(deviceToken)
        // For this lookup the device parameters travel in the query string, and the body is null.
        val url = Utils.addParameterToUrl(apiPath, params)
        return NcHttpRequest(
            Request.Method.GET,
            url,
            null,
            NcAccessToken(NcAccessToken.Type.SESSION, accessToken),
            listener
        )
    }
}
