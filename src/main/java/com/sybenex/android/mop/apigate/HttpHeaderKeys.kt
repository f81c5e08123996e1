package com.sybenex.android.mop.apigate

/**
 * http 요청 또는 응답에 사용되는 request/response header key 상수 모음
 */
internal object HttpHeaderKeys {
    const val AUTHORIZATION = "Authorization"
    const val CHARSET = "charset"
    const val USER_AGENT = "User-Agent"
    const val ACCEPT_ENCODING = "Accept-Encoding"
    const val ACCEPT_LANGUAGE = "Accept-Language"
    const val NC_SDK_API_DOMAIN = "NCSDK-API-Domain"

    /**
     * The three B3 trace headers are sent only while ConsoleManager or ScvManager is active.
     */
    const val X_B3_TRACEID = "X-B3-TraceId"
    const val X_B3_SPANID = "X-B3-SpanId"
    const val X_B3_SAMPLED = "X-B3-Sampled"

    /** 디바이스 식별을 위한 태그 **/
    const val DEVICE_TAG = "Device-Tag"
}
