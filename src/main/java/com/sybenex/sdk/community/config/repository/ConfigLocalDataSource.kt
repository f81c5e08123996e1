/*
 * An in-memory map keyed by app id, version and store joined with '|', e.g. "app|1.0|GOOGLE"; a
 * save replaces the entry under that key.
 */
package com.sybenex.sdk.community.config.repository

import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.model.CConfig

/**
 * The last config received per app, version and store, kept for the process's lifetime.
 */
class ConfigLocalDataSource {
    /**
     * Null when nothing was saved under that key.
     */
    fun getConfig(appId: String, appVersion: String, configType: ConfigType): CConfig? = configs[key(appId, appVersion, configType)]

    fun saveConfig(appId: String, appVersion: String, configType: ConfigType, config: CConfig) {
        configs[key(appId, appVersion, configType)] = config
    }

    private fun key(appId: String, appVersion: String, configType: ConfigType) = "$appId|$appVersion|$configType"

    private companion object {
        // Shared by every instance: the module builds a new data source per injection.
        val configs = java.util.concurrent.ConcurrentHashMap<String, CConfig>()
    }
}
