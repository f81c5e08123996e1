/*
 * Runs the repository's maintenance check inside withContext, so the blocking HTTP call happens on
 * the injected dispatcher, which appModule binds to Dispatchers.IO, and the caller resumes on its
 * own context with the result. Nothing is cached, because the repository asks the server every
 * time.
 */
package com.sybenex.sdk.community.config.usecase

import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Asks the server, on the I/O dispatcher, which of checkValues are under maintenance.
 */
class CheckMaintenanceUseCase(private val repository: ConfigRepository, private val dispatcher: CoroutineDispatcher) {
    suspend fun checkMaintenance(appId: String, appVersion: String, configType: ConfigType, languageCode: String, timeZone: String, isMaintenanceTimeRequired: Boolean, checkValues: Array<String>): ApiResult<CMaintenance> =
        withContext(dispatcher) {
            repository.checkMaintenance(appId, appVersion, configType, languageCode, timeZone, isMaintenanceTimeRequired, checkValues)
        }
}
