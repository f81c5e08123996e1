/*
 * Sits between ConfigApiHelper and the repository: each call forwards its arguments and passes the
 * text answer through parse, so callers get either a model or an error message.
 */
package com.sybenex.sdk.community.config.repository

import com.google.gson.Gson
import com.sybenex.sdk.community.config.api.ConfigApiHelper
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.network.api.ApiResult

/**
 * Reads the config server's answers into the models; a body that does not parse is an error.
 */
class ConfigRemoteDataSource(private val apiHelper: ConfigApiHelper, private val gson: Gson) {

    suspend fun getConfig(appId: String, appVersion: String, configType: ConfigType): ApiResult<CConfig> =
        parse(apiHelper.getConfig(appId, appVersion, configType), CConfig::class.java)

    suspend fun checkMaintenance(appId: String, appVersion: String, configType: ConfigType, languageCode: String, timeZone: String, isMaintenanceTimeRequired: Boolean, checkValues: Array<String>): ApiResult<CMaintenance> =
        parse(apiHelper.checkMaintenance(appId, appVersion, configType, languageCode, timeZone, isMaintenanceTimeRequired, checkValues), CMaintenance::class.java)

    private fun <T> parse(response: ApiResult<String>, type: Class<T>): ApiResult<T> {
        // A failed call keeps its error message; a null result counts as a failure even when no
        // message was set.
        val body = response.result ?: return ApiResult(errorMessage = response.errorMessage)
        return try {
            // Gson gives null for an empty body, which is reported as "Empty response"; JSON that
            // does not fit the type throws and becomes "Invalid response".
            gson.fromJson(body, type)?.let { ApiResult(result = it) } ?: ApiResult(errorMessage = "Empty response")
        } catch (e: Exception) {
            ApiResult(errorMessage = "Invalid response : $e")
        }
    }
}
