/*
 * Gives Java callers static entry points to the BiLink switches in GlobalConfig, to the
 * BiLinkConfig object and to the display and Wi-Fi checks in WirelessDisplayHelper, with no logic
 * of its own.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.gradish.BiLinkConfig
import com.belmeno.mgpa.gradish.GlobalConfig
import com.belmeno.mgpa.gradish.WirelessDisplayHelper
import org.json.JSONObject

object BiLinkHelper {

    @JvmStatic
    fun isFuncOpen():Boolean{
        return GlobalConfig.getInstance().config.biLinkFuncOpen
    }

    @JvmStatic
    fun isTurboRxEnable():Boolean{
        return GlobalConfig.getInstance().config.turboRxEnable
    }

    @JvmStatic
    fun getConfig():JSONObject{
        return BiLinkConfig.getConfigObj()
    }

    @JvmStatic
    fun isWirelessDisplaying():Boolean{
        return WirelessDisplayHelper.isWirelessDisplaying()
    }

    @JvmStatic
    fun isSupportWifiP2p(role:Int):Boolean{
        return WirelessDisplayHelper.canSupportWifiP2p(role)
    }

    /**
     * This recomputes instead of reading a cached value, so each call also overwrites the dual
     * Wi-Fi state stored in WirelessDisplayHelper.
     */
    @JvmStatic
    fun getDualWifiState():Int{
        return WirelessDisplayHelper.refreshDualWifiState()
    }
}
