/*
 * Holds the cloud "foldScreen" section, which ConfigParser replaces on every applied config, and
 * reads the fold-screen feature switch kept in DataRecorder.FeatureStatus.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.toolkit.model.DataRecorder
import org.json.JSONObject

/**
 * Cloud config shared with modules that reach it by reflection, such as the fold-screen module.
 */
object SharedConfig {

    /**
     * The cloud "foldScreen" section; null when the config has none.
     */
    var foldScreenConfig: JSONObject? = null

    /**
     * Reads the feature switch, not foldScreenConfig, so it can be true while the section is null.
     */
    fun isFoldScreenOpen(): Boolean {
        return DataRecorder.FeatureStatus.foldScreen
    }
}
