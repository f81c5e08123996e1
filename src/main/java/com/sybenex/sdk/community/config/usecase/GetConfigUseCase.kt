/*
 * Switches to the injected dispatcher for the repository's blocking call and resumes the caller on
 * its own context; after a server failure the result may be a config saved earlier.
 */
package com.sybenex.sdk.community.config.usecase

import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Loads the app's config on the I/O dispatcher.
 */
class GetConfigUseCase(private val repository: ConfigRepository, private val dispatcher: CoroutineDispatcher) {
    suspend fun getConfig(appId: String, appVersion: String, configType: ConfigType): ApiResult<CConfig> =
        withContext(dispatcher) { repository.getConfig(appId, appVersion, configType) }
}
