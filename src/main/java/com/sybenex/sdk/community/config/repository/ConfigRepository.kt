/*
 * getConfig writes every successful server answer through to the local source and, on failure,
 * falls back on what was saved for the same app, version and store.
 */
package com.sybenex.sdk.community.config.repository

import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.network.api.ApiResult

/**
 * Config comes from the server and is kept locally; when the server cannot answer, the config
 * kept from an earlier answer is used. Maintenance is always asked of the server.
 */
class ConfigRepository(private val localDataSource: ConfigLocalDataSource, private val remoteDataSource: ConfigRemoteDataSource) {

    suspend fun getConfig(appId: String, appVersion: String, configType: ConfigType): ApiResult<CConfig> {
        val remote = remoteDataSource.getConfig(appId, appVersion, configType)
        // Saving before returning is what gives a later failure for this key something to fall
        // back on.
        remote.result?.let {
            localDataSource.saveConfig(appId, appVersion, configType, it)
            return remote
        }
        // A saved config is returned without the server's error message; with nothing saved, the
        // server's failure is returned as it came.
        return localDataSource.getConfig(appId, appVersion, configType)?.let { ApiResult(result = it) } ?: remote
    }

    suspend fun checkMaintenance(appId: String, appVersion: String, configType: ConfigType, languageCode: String, timeZone: String, isMaintenanceTimeRequired: Boolean, checkValues: Array<String>): ApiResult<CMaintenance> =
        remoteDataSource.checkMaintenance(appId, appVersion, configType, languageCode, timeZone, isMaintenanceTimeRequired, checkValues)
}
