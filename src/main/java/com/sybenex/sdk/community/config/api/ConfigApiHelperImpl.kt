/*
 * Implements the config API over OkHttp. Each call names a path and its query pairs, and get
 * builds the URL on the placeholder base, runs the call and turns its status, body or exception
 * into an ApiResult.
 */
package com.sybenex.sdk.community.config.api

import com.sybenex.sdk.community.network.api.ApiResult
import com.sybenex.sdk.community.utils.CLog
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * GET requests against ConfigHostSelector.BASE_URL; the client's ConfigHostSelector sends them to
 * the selected host.
 */
class ConfigApiHelperImpl(private val client: OkHttpClient) : ConfigApiHelper {

    override suspend fun getConfig(appId: String, appVersion: String, configType: ConfigType): ApiResult<String> =
        get("v1/config", "app_id" to appId, "app_version" to appVersion, "store_type" to configType.name)

    /**
     * For example, checkValues ["a", "b"] is sent as "a,b" and an empty array as an empty value;
     * the flag goes as "true" or "false".
     */
    override suspend fun checkMaintenance(appId: String, appVersion: String, configType: ConfigType, languageCode: String, timeZone: String, isMaintenanceTimeRequired: Boolean, checkValues: Array<String>): ApiResult<String> =
        get("v1/maintenance", "app_id" to appId, "app_version" to appVersion, "store_type" to configType.name,
            "language_code" to languageCode, "time_zone" to timeZone, "time_required" to isMaintenanceTimeRequired.toString(),
            "check_values" to checkValues.joinToString(","))

    /**
     * Blocks until the answer arrives; the use cases call it through withContext on the injected
     * dispatcher.
     */
    private fun get(path: String, vararg query: Pair<String, String>): ApiResult<String> {
        val url = (ConfigHostSelector.BASE_URL + path).toHttpUrl().newBuilder()
            .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
            .build()
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // Any non-2xx status gives an error such as "HTTP 503 <body>"; a 2xx without a
                // body gives an empty result, not an error.
                if (response.isSuccessful) ApiResult(result = body) else ApiResult(errorMessage = "HTTP ${response.code} $body")
            }
        } catch (e: Exception) {
            CLog.e(TAG, "Request failed : $path", e)
            ApiResult(errorMessage = e.toString())
        }
    }

    private companion object {
        const val TAG = "ConfigApiHelperImpl"
    }
}
