/*
 * Exposes config loading and maintenance checks as callback functions that run Koin-injected use
 * cases in a coroutine and pass back their ApiResult. The use cases and host selector are resolved
 * lazily, so the SDK modules must already be loaded when any member is first used. Store type
 * strings become a ConfigType through toConfigType.
 */
package com.sybenex.sdk.community.config

import com.sybenex.sdk.community.config.api.ConfigHostSelector
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.usecase.CheckMaintenanceUseCase
import com.sybenex.sdk.community.config.usecase.GetConfigUseCase
import com.sybenex.sdk.community.network.api.ApiResult
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object CConfigLoader : KoinComponent {
    internal val getConfigUseCase: GetConfigUseCase by inject()
    internal val checkMaintenanceUseCase: CheckMaintenanceUseCase by inject()
    private val configHostSelector: ConfigHostSelector by inject()

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; with this default scope,
     * callbacks run on a background thread, not the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Reads and writes go straight to the injected ConfigHostSelector, so a new value applies to
     * later requests made through it.
     */
    var url: String
        get() = configHostSelector.url
        set(value) {
            configHostSelector.url = value
        }

    /**
     * Returns at once, and callback runs later on the scope's dispatcher. With a caller-supplied
     * scope, cancelling that scope first may mean callback is never called.
     */
    fun load(scope: CoroutineScope = coroutineScope, appId: String, appVersion: String, storeType: String? = null, callback: (ApiResult<CConfig>) -> Unit) {
        scope.launch {
            callback(getConfigUseCase.getConfig(appId, appVersion, storeType.toConfigType()))
        }
    }

    /**
     * languageCode defaults to Locale.toString, which gives a form like "en_US", not a tag like
     * "en-US".
     */
    fun checkMaintenance(scope: CoroutineScope = coroutineScope,  appId: String, appVersion: String, storeType: String? = null, languageCode: String = Locale.getDefault().toString(), timeZone: String, isMaintenanceTimeRequired: Boolean, checkValues: Array<String>, callback: (ApiResult<CMaintenance>) -> Unit) {
        scope.launch {
            callback(checkMaintenanceUseCase.checkMaintenance(appId, appVersion, storeType.toConfigType(), languageCode, timeZone, isMaintenanceTimeRequired, checkValues))
        }
    }
}

/**
 * Null, empty or unmatched names give ANDROID; matching ignores case, so "android" becomes
 * ANDROID.
 */
fun String?.toConfigType(): ConfigType {
    if (this.isNullOrEmpty()) return ConfigType.ANDROID

    return try {
        enumValueOf<ConfigType>(uppercase(Locale.ENGLISH))
    } catch (exception: Exception) {
        ConfigType.ANDROID
    }
}
