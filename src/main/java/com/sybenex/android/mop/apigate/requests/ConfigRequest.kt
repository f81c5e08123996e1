/*
 * Builds requests to the configuration server for app policy, policy keys and maintenance info.
 * Each method reads the app ID from NcPlatformSdk, adds its own inputs, and uses an NcAccessToken
 * of type APP with a null value. It constructs an NcHttpRequest, then sets that request's host to
 * NcEnvironment's configurationServerUrl before returning it. The methods come in pairs: an Int
 * appConfigType is sent as app_config_type and a String one as app_config_type_key.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcUtil
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.volley.Request
import org.json.JSONException

/**
 * ConfigurationServer API를 호출하기 위한 요청 생성
 *
 */
object ConfigRequest {
    /**
     * Tag for the log entry written when building a maintenance body throws JSONException.
     */
    private val TAG = ConfigRequest::class.java.simpleName

    /**
     * Sent as platform_type in both maintenance bodies.
     */
    private const val PLATFORM_TYPE = 1

    /**
     * Builds the GET for the app policy. All inputs go to Utils.addParameterToUrl and the body is
     * null.
     */
    @JvmStatic
    fun getConfiguration(appConfigType: Int, appVersion: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // LinkedHashMap keeps insertion order, so the parameters are passed as app_id,
        // app_config_type, then app_version.
        val queries = LinkedHashMap<String, String>()
        val appId = NcPlatformSdk.getAppIdInternal()
        queries["app_id"] = appId
        queries["app_config_type"] = appConfigType.toString()
        // 앱 버전이 없으면 앱 ID를 대신 사용한다.
        val version = if (appVersion.isNullOrEmpty()) NcPlatformSdk.getAppIdInternal() else appVersion
        queries["app_version"] = version
        val urlWithQueries = Utils.addParameterToUrl("/MobileAppConfigSdk/app/policy", queries)
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        val httpRequest = NcHttpRequest(
            Request.Method.GET,
            urlWithQueries,
            null,
            sessionToken,
            listener,
            false
        )
        // The host is assigned after construction and before the request is returned, so callers
        // receive it already set to the configuration server URL.
        httpRequest.host = NcEnvironment.get().configurationServerUrl
        return httpRequest
    }

    /**
     * Configuration Maintenance 정보를 요청하기 위한 요청을 생성한다.
     *
     * @param appConfigType   앱 설정 타입
     * @param appVersion      앱 버전
     * @param languageCode    언어 코드
     * @param checkKey        설정 정보를 확인하기 위한 Key
     * @param listener        요청에 대한 성공, 실패 리스너
     * @return 호출 요청
     */
    @JvmStatic
    fun getMaintenanceInfo(
        appConfigType: Int,
        appVersion: String?,
        languageCode: String?,
        checkKey: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // The MAC address is read once and used only to build check_value below.
        val macAddress = Utils.getMacAddress(NcPlatformSdk.getApplicationContext(), true)
        val parameters = NcJSONObject()
        // If any put throws JSONException, the error is logged and the request is still built with
        // the fields put before the failure, so the body can be partial.
        try {
            parameters.put("app_id", NcPlatformSdk.getAppIdInternal())
            parameters.put("app_version", appVersion)
            parameters.put("app_config_type", appConfigType)
            parameters.put("platform_type", PLATFORM_TYPE)
            parameters.put("language_code", languageCode)
            // check_value joins checkKey and the MAC address with "|": "k1" and "m1" give "k1|m1",
            // and a null checkKey is formatted as "null".
            val value = String.format("%s|%s", checkKey, macAddress)
            parameters.put("check_value", value)
            parameters.put("time_zone", NcUtil.getTimeZoneOffset())
            // The flag is the string "1", not a number.
            parameters.put("is_maintenance_time_required", "1")
        } catch (e: JSONException) {
            LogUtils.e(
                TAG,
                "JSONException", e
            )
        }
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        val httpRequest = NcHttpRequest(
            Request.Method.POST,
            "/MobileAppConfigSdk/app/policy/maintenance",
            parameters,
            sessionToken, 33, listener, false
        )
        httpRequest.host = NcEnvironment.get().configurationServerUrl
        return httpRequest
    }

    /**
     * Builds the GET for the policy key. Only app_id and app_config_type are sent, with no
     * app_version.
     */
    @JvmStatic
    fun getPolicyKey(appConfigType: Int, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val queries = LinkedHashMap<String, String>()
        val appId = NcPlatformSdk.getAppIdInternal()
        queries["app_id"] = appId
        queries["app_config_type"] = appConfigType.toString()
        val urlWithQueries = Utils.addParameterToUrl("/MobileAppConfigSdk/app/key", queries)
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        val httpRequest =
            NcHttpRequest(
                Request.Method.GET,
                urlWithQueries,
                null,
                sessionToken,
                listener,
                false
            )
        httpRequest.host = NcEnvironment.get().configurationServerUrl
        return httpRequest
    }

    /**
     * Builds the same request as getConfiguration, except that the String config type is sent
     * under app_config_type_key.
     */
    @JvmStatic
    fun loadConfiguration(appConfigType: String, appVersion: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val queries = LinkedHashMap<String, String>()
        val appId = NcPlatformSdk.getAppIdInternal()
        queries["app_id"] = appId
        queries["app_config_type_key"] = appConfigType
        // 앱 버전이 없으면 앱 ID를 대신 사용한다.
        val version = if (appVersion.isNullOrEmpty()) NcPlatformSdk.getAppIdInternal() else appVersion
        queries["app_version"] = version
        val urlWithQueries = Utils.addParameterToUrl("/MobileAppConfigSdk/app/policy", queries)
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        val httpRequest = NcHttpRequest(
            Request.Method.GET,
            urlWithQueries,
            null,
            sessionToken,
            listener,
            false
        )
        httpRequest.host = NcEnvironment.get().configurationServerUrl
        return httpRequest
    }

    /**
     * String overload of getPolicyKey, which sends app_config_type_key instead of app_config_type.
     */
    @JvmStatic
    fun getPolicyKey(appConfigType: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val queries = LinkedHashMap<String, String>()
        val appId = NcPlatformSdk.getAppIdInternal()
        queries["app_id"] = appId
        queries["app_config_type_key"] = appConfigType
        val urlWithQueries = Utils.addParameterToUrl("/MobileAppConfigSdk/app/key", queries)
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        val httpRequest =
            NcHttpRequest(
                Request.Method.GET,
                urlWithQueries,
                null,
                sessionToken,
                listener,
                false
            )
        httpRequest.host = NcEnvironment.get().configurationServerUrl
        return httpRequest
    }

    /**
     * Configuration Maintenance 정보를 요청하기 위한 요청을 생성한다.
     *
     * @param appConfigType   앱 설정 타입
     * @param appVersion      앱 버전
     * @param languageCode    언어 코드
     * @param checkKey        설정 정보를 확인하기 위한 Key
     * @param listener        요청에 대한 성공, 실패 리스너
     * @return 호출 요청
     */
    @JvmStatic
    fun getMaintenanceInfo(
        appConfigType: String,
        appVersion: String?,
        languageCode: String?,
        checkKey: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val macAddress = Utils.getMacAddress(NcPlatformSdk.getApplicationContext(), true)
        val parameters = NcJSONObject()
        try {
            parameters.put("app_id", NcPlatformSdk.getAppIdInternal())
            parameters.put("app_version", appVersion)
            // This is the only field that differs from the Int overload: the type goes in as
            // app_config_type_key.
            parameters.put("app_config_type_key", appConfigType)
            parameters.put("platform_type", PLATFORM_TYPE)
            parameters.put("language_code", languageCode)
            val value = String.format("%s|%s", checkKey, macAddress)
            parameters.put("check_value", value)
            parameters.put("time_zone", NcUtil.getTimeZoneOffset())
            parameters.put("is_maintenance_time_required", "1")
        } catch (e: JSONException) {
            LogUtils.e(
                TAG,
                "JSONException", e
            )
        }
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        val httpRequest = NcHttpRequest(
            Request.Method.POST,
            "/MobileAppConfigSdk/app/policy/maintenance",
            parameters,
            sessionToken,
            33,
            listener,
            false
        )
        httpRequest.host = NcEnvironment.get().configurationServerUrl
        return httpRequest
    }
}
