/*
 * Builds API log messages and sends each one to a single sink: the SCV manager when it is active,
 * otherwise the console manager. A public API call pairs start with end, and server requests
 * inside it pair npLogStart with npLogEnd. Each start stores its time and params in MetaData, so
 * the matching end can compute the elapsed milliseconds. Every message has a head with its type,
 * ids, time and app data, and a body with the API's class, method and domain.
 */
package com.sybenex.android.mop

import com.sybenex.android.mop.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * API 로그: 공개 API 의 시작과 끝, 그 안에서 보낸 서버 요청(NP)의 시작과 끝을 SCV 로그 서버로,
 * SCV 가 꺼져 있으면 콘솔 로그 서버로 보낸다. 둘 다 꺼져 있거나 MetaData 의 로그가 꺼져 있으면 보내지 않는다.
 * 메시지는 {"head": {...}, "body": {...}} 이고, head 의 tag 는 보내는 쪽이 넣는다.
 */
class ApiLogManager private constructor() {

    companion object {
        /**
         * Created with the class, so get() needs no locking.
         */
        private val instance = ApiLogManager()

        @JvmStatic
        fun get(): ApiLogManager = instance
    }

    /**
     * Needs the per-call flag and at least one active sink. Every start and end checks it first,
     * so nothing is recorded or stored while logging is off.
     */
    fun isActive(metaData: MetaData): Boolean =
        metaData.isEachLogActivated && (ScvManager.get().isActivate || ConsoleManager.get().isActivate)

    /**
     * SCV 로그 시작을 알린다. 서버의 응답은 handler 로 전달되고, ScvManager 는 성공일 때 로그를 켠다.
     */
    fun init(handler: ScvHttp.ResponseHandler, metaData: MetaData) {
        // Skips isActive, so the init message goes out even while SCV logging is still off.
        ScvManager.get().send(message("init", api(metaData), metaData), metaData, true, handler)
    }

    fun start(params: JSONObject, metaData: MetaData) {
        if (!isActive(metaData)) return
        // The end call measures from this time. If start never ran, the elapsed value is 0.
        metaData.nativeRequestStartTime = System.currentTimeMillis()
        metaData.scvNativeParams = params.toString()
        send(message("api_start", api(metaData).put("params", params), metaData), metaData)
    }

    fun end(metaData: MetaData) {
        // With a null result, the result field holds JSON null.
        end(null, metaData)
    }

    fun end(result: Any?, metaData: MetaData) {
        if (!isActive(metaData)) return
        val body = api(metaData)
            .put("result", toJson(result))
            .put("elapsed", elapsed(metaData.nativeRequestStartTime))
        send(message("api_end", body, metaData), metaData)
    }

    fun npLogStart(metaData: MetaData, request: JSONObject) {
        if (!isActive(metaData)) return
        metaData.npRequestStartTime = System.currentTimeMillis()
        metaData.scvNpParams = request.toString()
        // seq is the current logSid at start. npLogEnd takes its seq from the caller instead.
        val body = api(metaData).put("seq", metaData.logSid.get()).put("request", request)
        send(message("np_start", body, metaData), metaData)
    }

    fun npLogEnd(seq: Int, apiGroup: String?, url: String, success: Boolean, data: JSONObject?, metaData: MetaData) {
        if (!isActive(metaData)) return
        val body = api(metaData)
            .put("seq", seq)
            .put("group", apiGroup)
            .put("url", url)
            .put("success", success)
            .put("response", data)
            .put("elapsed", elapsed(metaData.npRequestStartTime))
        send(message("np_end", body, metaData), metaData)
    }

    private fun send(json: JSONObject, metaData: MetaData) {
        // SCV wins when both sinks are on. The console gets a message only while SCV is off.
        if (ScvManager.get().isActivate) {
            ScvManager.get().send(json, metaData, false, null)
        } else if (ConsoleManager.get().isActivate) {
            ConsoleManager.get().send(json, metaData)
        }
    }

    private fun api(metaData: MetaData): JSONObject = JSONObject()
        .put("class", metaData.apiClass)
        .put("method", metaData.apiMethod)
        .put("domain", metaData.apiDomain)

    private fun message(type: String, body: JSONObject, metaData: MetaData): JSONObject {
        val head = JSONObject()
            .put("type", type)
            .put("tid", metaData.logTid)
            .put("sid", metaData.logSid.get())
            .put("time", System.currentTimeMillis())
            .put("platform", "android")
            .put("sdk_version", NcPlatformSdk.getSdkVersionInternal())
            .put("app_id", NcPlatformSdk.getAppIdInternal())
        // The console head carries only its cached adid. Otherwise the SCV branch, instance id and
        // index are added, with the cached hostname standing in when no device id is known.
        if (ConsoleManager.get().isActivate) {
            head.put("adid", ConsoleManager.get().getCachedAdid())
        } else {
            val scv = ScvManager.get()
            head.put("branch", scv.getBranchKey())
                .put("instance_id", scv.getInstanceId())
                .put("index", scv.getIndex())
                .put("device_id", scv.getDeviceId() ?: scv.getCachedHostname())
        }
        return JSONObject().put("head", head).put("body", body)
    }

    /**
     * A start time of 0 or less means no start was recorded, so elapsed is 0 rather than the whole
     * epoch time.
     */
    private fun elapsed(startTime: Long): Long = if (startTime > 0) System.currentTimeMillis() - startTime else 0

    /**
     * Turns any result type into a JSON value. NcResult goes through its JSON string, maps get
     * string keys, collections become arrays, and anything else goes through JSONObject.wrap.
     */
    private fun toJson(value: Any?): Any? = when (value) {
        is NcResult -> JSONObject(value.toJsonString())
        is Map<*, *> -> JsonUtils.mapToJson(value.mapKeys { it.key?.toString() })
        is Collection<*> -> JSONArray(value)
        else -> JSONObject.wrap(value)
    }
}
