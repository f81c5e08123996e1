/*
 * Sends JSON requests to the API gateway through shared Volley queues and hands each result to a
 * Listener. Bit flags in requestType decide whether params go in the body, into the JWT header
 * claims, or both, and whether auth is JWT or bearer. execute or executeMapRequest stores the
 * MetaData, executeRequestInternal checks the host, and doApiRequest builds an anonymous
 * StringRequest, logs the start and enqueues it. The HttpResponseHandler made in init receives the
 * Volley callbacks, and onResponse wraps the data or error, logs the end under the same
 * logSequenceId and calls the listener. metaData is lateinit, so an execute variant must run
 * before any request is built.
 */
package com.sybenex.android.mop.apigate

import com.sybenex.android.mop.ApiLogManager
import com.sybenex.android.mop.ConsoleManager
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.ScvManager
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.volley.AuthFailureError
import com.sybenex.android.volley.DefaultRetryPolicy
import com.sybenex.android.volley.NetworkResponse
import com.sybenex.android.volley.Request
import com.sybenex.android.volley.RequestQueue
import com.sybenex.android.volley.Response
import com.sybenex.android.volley.VolleyError
import com.sybenex.android.volley.toolbox.StringRequest
import com.sybenex.android.volley.toolbox.Volley

import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import org.json.JSONException
import org.json.JSONObject

/**
 * API GATE와 통신하기 위한 로직과 비지니스로직을 담고 있는 객체
 *
 * @property method HttpMethod
 * @property url 입력받은 url Suffx
 * @property params 입력받은 Json 형태의 입력값
 * @property accessToken Json Web Token 값을 생성하기 위한 accessToken
 * @property requestType 입력받은 Request Type (헤더, 바디, JWT 토큰 생성여부 등)
 * @property timeout 응답 기다리는 타임아웃
 * @property listener Volley의 콜백으로 받은 응답을 전달하기 위한 콜백
 * @property host API GATE URL
 * @property appId NCSDK App ID
 * @property appSignature NCSDK App Signature
 */
open class BaseHttpRequest(
    val method: Int,
    var url: String,
    val params: JSONObject?,
    var accessToken: NcAccessToken?,
    var requestType: Int?,
    val timeout: Int = 0,
    var listener: Listener?,
    var isNpHttpRequest: Boolean = true,
) {
    /**
     * Set in init from NcEnvironment and joined to url with no separator, so url must begin with
     * whatever the host lacks.
     */
    var host: String? = null
    /**
     * appId and appSignature come from NcPlatformSdk in init and are used only for the JWT header;
     * setAppInfo replaces them.
     */
    internal var appId: String
    private var appSignature: String
    /**
     * Used only in the API log key, where any method code outside the four listed gets the
     * fallback label.
     */
    private val methodString: String

    /**
     * MetaData
     */
    internal lateinit var metaData: MetaData

    /**
     * 서버 응답 HEADER 의 Date
     */
    internal var _responseServerDate: String? = null

    /**
     * Null until parseNetworkResponse runs, and also null when the response has no Date header.
     */
    val responseServerDate: String?
        get() = _responseServerDate

    /**
     * Passed to the StringRequest as both its success listener and its error listener.
     */
    private lateinit var responseHandler: HttpResponseHandler
    /**
     * Read as the maximum retry count only when doApiRequest builds the retry policy, so it must
     * be set before execute.
     */
    var retryCount: Int = 0

    /**
     * Process-wide counter, so instances get 0, 1, 2 and so on in creation order; log() uses it to
     * tell requests apart.
     */
    private val txId: Long = maxTransactionId.getAndIncrement()
    /**
     * Can only be set to true through setRefreshed; nothing shown resets it.
     */
    private val _refreshed = AtomicBoolean(false)

    /** NCSDK-API-Domain header key 사용 여부 */
    internal var shouldSendApiDomain: Boolean = false

    /** http request sequence id for api log  */
    private var logSequenceId: Int = 0

    init {
        // Infix or binds tighter than the elvis operator, so a null type becomes body or jwt,
        // which is 0x20 or 0x01 = 0x21.
        this.requestType = requestType ?: RequestType.body or RequestType.jwt
        initResponseHandler()
        host = NcEnvironment.get().apiUrl
        appId = NcPlatformSdk.getAppIdInternal()
        appSignature = NcPlatformSdk.getAppSignatureInternal()

        methodString = when (method) {
            Request.Method.GET -> "GET"
            Request.Method.POST -> "POST"
            Request.Method.PUT -> "PUT"
            Request.Method.DELETE -> "DELETE"
            else -> "DEPRECATED_GET_OR_POST"
        }
    }

    /**
     * 입력받은 type에 따른 Token 헤더, Body에 담을지 말지를 결정하는 함수.
     *
     * @param type int
     * @return bitwise comparison 비교 결과 (true or false)
     */
    internal fun hasFlagBit(type: Int): Boolean {
        // True only when every bit of type is set. With requestType 0x21, hasFlagBit(0x20) gives
        // 0x21 and 0x20 = 0x20, so true, while hasFlagBit(0x10) gives 0, so false.
        return null != this.requestType && this.requestType!! and type == type
    }

    /**
     * type : Response 별 onResponse 구현
     */
    open fun onResponse(data: NcJSONObject?, error: NcJSONObject?): HttpResponse {
        // If both error and data are non-null, the error path wins and data is dropped.
        return if (null != error) {
            val response = HttpResponse(this, null, error)

            // Writes the end log only when logging is active for this metaData, reusing the
            // logSequenceId that doApiRequest set so start and end pair up.
            ApiLogManager.get().run {
                if (isActive(metaData)) {
                    npLogEnd(
                        logSequenceId,
                        getApiGroupName(),
                        "$methodString|$host$url",
                        false,
                        response.error,
                        metaData
                    )
                }
            }

            // The listener runs after the end log, and the same HttpResponse is also returned to
            // the caller.
            listener?.onError(response)
            response
        } else {
            val response = HttpResponse(this, data, null)

            ApiLogManager.get().run {
                if (isActive(metaData)) {
                    npLogEnd(
                        logSequenceId,
                        getApiGroupName(),
                        "$methodString|$host$url",
                        true,
                        response.data,
                        metaData
                    )
                }
            }

            listener?.onResponse(response)
            response
        }
    }

    /**
     * Empty hook that executeRequestInternal calls just before doApiRequest.
     */
    protected fun onStart() {}

    /**
     * 앱 ID 와 앱 Signature 설정
     */
    fun setAppInfo(appId: String, appSignature: String) {
        // getHeaders reads these fields each time it runs, so new values affect only headers built
        // afterwards.
        this.appId = appId
        this.appSignature = appSignature
    }

    /**
     * ApiGateURL(Production, Sandbox) + Suffix + Params + Header .... 추가된 핸들러 세팅 후,
     * Queue (RequestQueue)에 add 하는 함수
     *
     * @param queue RequestQueue
     * @return request 실행 결과
     */
    private fun doApiRequest(
        queue: RequestQueue,
        requestParams: JSONObject?,
        token: NcAccessToken?
    ): StringRequest {

        // The URL is host plus url, and responseHandler receives both successful and failed
        // responses.
        val request =
            object : StringRequest(method, "$host$url", responseHandler, responseHandler) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=$DEFAULT_ENCODING"
                }

                override fun getBody(): ByteArray? {
                    // A body is sent only when params exist and the body bit is set; otherwise
                    // null is returned and no body goes out, though the JSON content type stays.
                    if (requestParams != null && hasFlagBit(RequestType.body)) {
                        try {
                            return requestParams.toString().toByteArray(Charsets.UTF_8)
                        } catch (e: UnsupportedEncodingException) {
                            LogUtils.e(TAG, "UnsupportedEncodingException : ", e)
                        }
                    }
                    return null
                }

                override fun getHeaders(): Map<String, String> {
                    val header: String
                    // With the header bit set, params become JWT claims; if the body bit is also
                    // set, the same params go in both places.
                    val jsonHeader = if (hasFlagBit(RequestType.header)) {
                        requestParams
                    } else {
                        null
                    }

                    // When the jwt bit is clear, the bearer header is used whether or not the
                    // bearer bit is set, and token?.value is null when there is no token.
                    if (hasFlagBit(RequestType.jwt)) {
                        header = HttpHelper.buildJwtHeader(
                            token,
                            jsonHeader ?: JSONObject(),
                            appId,
                            appSignature
                        )
                    } else {
                        header = HttpHelper.buildBearerHeader(token?.value)
                    }

                    // The map is rebuilt on every getHeaders call, and each build with tracing
                    // active makes new random trace and span ids.
                    return mutableMapOf(
                        HttpHeaderKeys.AUTHORIZATION to header,
                        HttpHeaderKeys.CHARSET to DEFAULT_ENCODING,
                        HttpHeaderKeys.USER_AGENT to HttpHelper.buildUserAgent(),
                        // volley 서버와 app 간 데이타 전송시 gzip 압축 제거
                        HttpHeaderKeys.ACCEPT_ENCODING to "identity",
                        HttpHeaderKeys.ACCEPT_LANGUAGE to NcPlatformSdk.getLanguageCodeInternal(),
                    ).apply {
                        // Only execute(true, ...) sets this flag; executeMapRequest leaves
                        // whatever value it already had.
                        if (shouldSendApiDomain) {
                            set(HttpHeaderKeys.NC_SDK_API_DOMAIN, metaData.apiDomain.toString())
                        }
                    }.also {
                        // 인증 토큰 값은 로그에 남기지 않음
                        log("API Authorization", "<redacted>")
                        log("API User-Agent", HttpHelper.buildUserAgent())
                        log("API Accept-Language", NcPlatformSdk.getLanguageCodeInternal())
                        // B3 trace headers are added only while the console or SCV manager is
                        // active: a 32-char hex trace id, a 16-char span id and sampled "1".
                        if (ConsoleManager.get().isActivate() ||
                            ScvManager.get().isActivate()
                        ) {
                            it[HttpHeaderKeys.X_B3_TRACEID] = Utils.getRandomHexString(32)
                            it[HttpHeaderKeys.X_B3_SPANID] = Utils.getRandomHexString(16)
                            it[HttpHeaderKeys.X_B3_SAMPLED] = BIT_TRACE_SAMPLED

                            log("API X_B3_TRACEID", it[HttpHeaderKeys.X_B3_TRACEID])
                            log("API X_B3_SPANID", it[HttpHeaderKeys.X_B3_SPANID])
                            log("API X_B3_SAMPLED", it[HttpHeaderKeys.X_B3_SAMPLED])
                        }
                    }
                }

                override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                    try {
                        // Stores null when the response or the header is missing; any exception is
                        // logged and parsing still continues.
                        val date = response?.headers?.get(HTTP_DATE_HEADER)
                        log("parseNetworkResponse headers getDate : ", date)
                        _responseServerDate = date
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "parseNetworkResponse Exception: ", e)
                    }

                    // StringRequest decodes the body into the string passed on to responseHandler.
                    return super.parseNetworkResponse(response)
                }
            }.also {
                log("API URL", "$host$url")
                log("API Method", method.toString())

                // With no params, an empty string is logged.
                val requestParamLog = requestParams?.toString() ?: ""
                log("API Params", requestParamLog)

                val logParam = JSONObject()

                try {
                    // Reading it.headers calls getHeaders above, so headers are built here as
                    // well. A JSON or auth failure is ignored, leaving logParam partly filled.
                    logParam.put("header", JSONObject(it.headers.toMap()))
                    logParam.put("body", requestParams)
                } catch (_: JSONException) {
                    // no process for action log
                } catch (_: AuthFailureError) {
                    // no process for action log
                }

                val manager = ApiLogManager.get()
                // The sequence id is taken only while logging is active; otherwise it stays 0, and
                // onResponse skips the end log under the same check.
                if (manager.isActive(metaData)) {
                    logSequenceId = metaData.nextLogSequenceId()
                    manager.npLogStart(metaData, logParam)
                }
            }.apply {
                setShouldCache(false)

                // Uses timeout, retryCount and the 0.0F default backoff multiplier from
                // buildRetryPolicy.
                setRetryPolicy(buildRetryPolicy(timeout, retryCount))

                // The request is queued last, so the start log is written before any response can
                // arrive.
                queue.add(this)
            }

        return request
    }

    /**
     * 전달받은 RequestQueue 로 요청 수행
     *
     */
    private fun executeRequestInternal(queue: RequestQueue) {
        // With no host, the listener gets a NOT_SET_SERVER_URL error at once; no request is queued
        // and onStart and the start log are skipped.
        if (host.isNullOrEmpty()) {
            LogUtils.e(TAG, "Http host is not set.")
            val errorObject = NcError.buildErrorJsonObject(
                NcError.Error.NOT_SET_SERVER_URL,
                "Http host is not set."
            )

            listener?.onError(HttpResponse(this@BaseHttpRequest, null, errorObject))
        } else {
            onStart()

            doApiRequest(queue, params, accessToken)
        }
    }

    /**
     * type : 일반 수행 함수
     */
    open fun execute(meta: MetaData) {
        // Same as execute(false, meta), so the API domain header is not sent.
        execute(false, meta)
    }

    /**
     * type : 일반 수행 함수
     */
    fun execute(shouldSendApiDomain: Boolean, meta: MetaData) {
        // metaData must be set before the request is built, because doApiRequest and getHeaders
        // both read it.
        metaData = meta
        this.shouldSendApiDomain = shouldSendApiDomain
        executeRequestInternal(requestQueue)
    }

    /**
     * type : 맵 API 수행 함수
     */
    fun executeMapRequest(meta: MetaData) {
        // Goes through the separate map queue.
        metaData = meta
        executeRequestInternal(mapRequestQueue)
    }

    /**
     *
     * @param content String
     * @param log String?
     */
    fun log(content: String, log: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            // Written only when logging is enabled, in the form "API URL[3]: value", where 3 is
            // this request's txId.
            LogUtils.d(TAG, String.format("%s[%d]: %s", content, txId, log))
        }
    }

    /**
     * type : 네트워크 응답 후 응답 결과를 넘겨주기 위한 콜백 리스너
     */
    interface Listener {
        fun onResponse(response: HttpResponse)

        fun onError(response: HttpResponse)
    }

    /**
     * 인증 방식
     *      Response 응답 타입 (Body or Header / JWT or Bearer)
     */
    class RequestType {
        companion object {
            /**
             * The flags are combined with or, for example header or jwt = 0x11; hasFlagBit tests
             * them.
             */
            const val jwt = 0x01
            const val bearer = 0x02
            const val header = 0x10
            const val body = 0x20
        }
    }

    companion object {
        private val TAG: String = BaseHttpRequest::class.java.simpleName

        const val MAX_RETRY_COUNT = 2

        private const val DEFAULT_ENCODING = "UTF-8"
        private const val BIT_TRACE_SAMPLED = "1"

        const val HTTP_DATE_HEADER = "Date"

        /** Http Request 에 대한 Sequence 를 구분하기 위한 ID */
        private val maxTransactionId = AtomicLong(0)

        /**
         * Shared RequestQueue
         */
        private val requestQueue: RequestQueue by lazy {
            // Created on first use from the application context and shared by all instances that
            // call execute.
            Volley.newRequestQueue(NcPlatformSdk.getApplicationContext())
        }

        /**
         * Shared RequestQueue
         */
        private val mapRequestQueue: RequestQueue by lazy {
            // A second queue, so map requests do not share the main queue.
            Volley.newRequestQueue(NcPlatformSdk.getApplicationContext())
        }
    }

    private fun initResponseHandler() {
        // The handler is given this request.
        responseHandler = HttpResponseHandler(this)
    }

    /* ** 커스컴 재시도 클래스 정의 ** */
    private fun buildRetryPolicy(
        timeout: Int,
        retryCount: Int,
        backOffMultiplier: Float = 0.0F
    ): DefaultRetryPolicy {
        return object :
            DefaultRetryPolicy(
                timeout,
                retryCount,
                backOffMultiplier
            ) {

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // If super.retry throws, the log line below is skipped, so only retries that go
                // ahead are logged.
                super.retry(error)
                LogUtils.n(TAG, "DefaultRetryPolicy Retry = $currentRetryCount")
            }
        }
    }

    /**
     * URL Host 에서 API 그룹명 획득
     */
    private fun getApiGroupName(): String? {
        return host?.replaceFirst(Regex(".*?.//"), "")
    }
    /**
     * One-way flag that callers read back through isRefreshed.
     */
    fun setRefreshed() = _refreshed.set(true)

    val isRefreshed: Boolean
        get() = _refreshed.get()
}
