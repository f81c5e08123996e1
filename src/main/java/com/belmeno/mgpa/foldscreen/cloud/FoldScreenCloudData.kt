/*
 * Caches three fold-screen flags that it reads, through reflection, from the INSTANCE field of
 * SharedConfig, and returns them through plain getters. load must run before the getters mean
 * anything, because every flag starts as false. If a reflective call throws, any flags assigned
 * before the throw keep their new values and the rest keep their old ones.
 */
package com.belmeno.mgpa.foldscreen.cloud

import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.Reflect
import org.json.JSONObject

object FoldScreenCloudData {

    /**
     * 是否使用WindowTracker
     */
    private var useWindowInfoTracker:Boolean = false

    /**
     * 是否是云上可折叠设备
     */
    private var foldDeviceInCloud:Boolean = false

    /**
     * 折叠屏功能是否开启
     */
    private var featureOpen:Boolean = false

    fun load(){
        try {
            val reflectSharedConfig = Reflect.onClass("com.belmeno.mgpa.function.SharedConfig").field("INSTANCE")

            featureOpen = reflectSharedConfig.call("isFoldScreenOpen").get<Boolean>()

            val foldScreenConfig = reflectSharedConfig.call("getFoldScreenConfig").get<JSONObject?>()
            // A null config or a missing key leaves both device flags false.
            foldDeviceInCloud = foldScreenConfig?.optBoolean("isFoldScreenDevice",false) ?: false
            useWindowInfoTracker = foldScreenConfig?.optBoolean("useWindowInfoTracker",false) ?: false

            LogUtil.print("FoldScreenCloudData: $this")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun isUseWindowInfoTracker(): Boolean {
        return useWindowInfoTracker
    }

    fun isFoldDeviceInCloud(): Boolean {
        return foldDeviceInCloud
    }

    fun isFeatureOpen(): Boolean {
        return featureOpen
    }

    override fun toString(): String {
        return "FeatureOpen=$featureOpen, FoldDeviceInCloud=$foldDeviceInCloud, useWindowInfoTracker=$useWindowInfoTracker"
    }
}
