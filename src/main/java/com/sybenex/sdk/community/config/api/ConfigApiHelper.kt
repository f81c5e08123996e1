/*
 * Two suspending calls keyed by app id, app version and store; both answer raw text, which
 * ConfigRemoteDataSource parses into models.
 */
package com.sybenex.sdk.community.config.api

import com.sybenex.sdk.community.network.api.ApiResult

/**
 * The config server's API; each call answers the response body, or an error message.
 */
interface ConfigApiHelper {
    suspend fun getConfig(appId: String, appVersion: String, configType: ConfigType): ApiResult<String>

    suspend fun checkMaintenance(appId: String, appVersion: String, configType: ConfigType, languageCode: String, timeZone: String, isMaintenanceTimeRequired: Boolean, checkValues: Array<String>): ApiResult<String>
}
