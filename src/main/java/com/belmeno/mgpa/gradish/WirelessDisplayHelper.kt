/*
 * Tracks whether the device is casting to a wireless or presentation display and what its Wi-Fi
 * concurrency state is, and decides per manufacturer whether Wi-Fi P2P is acceptable. init seeds
 * the cached values and registers both a MediaRouter callback for live-video routes and a
 * foreground listener. After that, the route callback sets the display flag when a route is added
 * or removed, each return to the foreground recomputes both cached values, and the public getters
 * fall back to fresh detection. Vivo devices take extra paths: a system property compared against
 * this process's uid, and a vendor WifiManager method called through reflection.
 */
package com.belmeno.mgpa.gradish

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.view.Display
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SysProperty
import java.lang.reflect.InvocationTargetException

object WirelessDisplayHelper {

    /**
     * This is a sticky cache: once it is true, isWirelessDisplaying returns it without checking
     * again. Only onRouteRemoved or a foreground re-detection sets it back to false.
     */
    private var wirelessDisplaying = false

    /**
     * Stays null until init runs, and while it is null hasMediaRouterDisplay reports false.
     */
    private var mediaRouter: MediaRouter? = null

    // 进入后台的时间
    private var lastBackgroundTime = 0L
    // dual wifi 状态
    private var dualWifiState = -1

    /**
     * Holds this process's uid as text after init. While it is empty, the vivo uid-change check
     * always returns false.
     */
    private var p2pUid: String = ""

    private var foreground: Boolean = true

    /**
     * init registers this callback for ROUTE_TYPE_LIVE_VIDEO. Only the add and remove callbacks
     * change state; every other callback just logs.
     */
    internal object routeCallback : MediaRouter.Callback() {

        override fun onRouteAdded(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteAdded: $info")
            // Any added live-video route counts here, even one without a presentation display,
            // unlike the check in hasMediaRouterDisplay.
            wirelessDisplaying = true
        }

        override fun onRouteChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteChanged: $info")
        }

        override fun onRouteGrouped(
            router: MediaRouter,
            info: MediaRouter.RouteInfo,
            group: MediaRouter.RouteGroup,
            index: Int
        ) {
            LogUtil.debug("[MediaRouter] onRouteGrouped: $info")
        }

        override fun onRouteRemoved(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteRemoved: $info")
            wirelessDisplaying = false
        }

        override fun onRouteSelected(router: MediaRouter, type: Int, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteSelected: $type")
        }

        override fun onRouteUngrouped(
            router: MediaRouter,
            info: MediaRouter.RouteInfo,
            group: MediaRouter.RouteGroup
        ) {
            LogUtil.debug("[MediaRouter] onRouteUngrouped: $info")
        }

        override fun onRouteUnselected(
            router: MediaRouter,
            type: Int,
            info: MediaRouter.RouteInfo
        ) {
            LogUtil.debug("[MediaRouter] onRouteUnselected: $type")
        }

        override fun onRouteVolumeChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteVolumeChanged: $info")
        }
    }

    /**
     * Each time the app returns to the foreground, the sticky wireless flag is replaced by a fresh
     * detection, so a true value left from an earlier session is cleared.
     */
    class ForegroundListener internal constructor(): ForegroundCallbacks.Listener {
        override fun onBecameForeground() {
            foreground = true
            wirelessDisplaying = detectWirelessDisplaying()
            dualWifiState = computeDualWifiState()
            LogUtil.warn("[MediaRouter] fg: ${mediaRouter?.routeCount} , isWirelessDisplaying: ${isWirelessDisplaying()}, isWirelessDisplaying2: ${hasPresentationDisplay()}")
            // The refreshDualWifiState call inside this log line recomputes and stores the state
            // again, so computeDualWifiState runs twice per foreground event.
            LogUtil.warn("[MediaRouter] fg: getDualWifiState: ${refreshDualWifiState()} , getDualWifiEnabledStateNormal: ${getDualWifiEnabledStateNormal()}")
        }

        override fun onBecameBackground() {
            lastBackgroundTime = System.currentTimeMillis()
            foreground = false
        }
    }

    /**
     * Walks every MediaRouter route and returns true at the first one whose presentation display
     * has FLAG_PRESENTATION set. A null router, or no such route, gives false.
     */
    private fun hasMediaRouterDisplay(): Boolean {
        if (mediaRouter == null) {
            return false
        }
        val count = mediaRouter!!.routeCount

        for (i in 0 until count) {
           val route = mediaRouter!!.getRouteAt(i)
           if (route.presentationDisplay != null) {
               val flags: Int = route.presentationDisplay.flags
               if (flags and Display.FLAG_PRESENTATION != 0) {
                   LogUtil.debug("[MediaRouter] displayInfo: ${route.presentationDisplay}")
                   return true
               }
           }
        }

        return false
    }

    /**
     * Applies the same presentation-flag test to the DisplayManager display list, skipping the
     * default display. A missing context or service gives false.
     */
    private fun hasPresentationDisplay(): Boolean {
        val context:Context = AppUtil.getAppContext() ?: return false
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager? ?: return false
        val displays = displayManager.displays
        for (display in displays) {
            if (display.displayId != Display.DEFAULT_DISPLAY &&
                (display.flags and Display.FLAG_PRESENTATION) != 0
            ) {
                LogUtil.debug("[MediaRouter] displayInfo: ${display}")
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when the recorded uid and the net.wifi.vivop2p.uid property are both
     * non-empty and differ. For example, a recorded "10123" against a property of "10456" gives
     * true, and an empty property gives false.
     */
    private fun isVivoP2pUidChanged(): Boolean {
        val uid = SysProperty.getProp("net.wifi.vivop2p.uid", "")
        if (p2pUid.isNotEmpty()) {
            if (uid.isNotEmpty() && p2pUid != uid) {
                return true
            }
        }

        return false
    }

    fun init(){
        val context = AppUtil.getAppContext()

        // This must be set before detection so that the vivo uid comparison has a baseline.
        p2pUid = Process.myUid().toString()
        wirelessDisplaying = detectWirelessDisplaying()
        dualWifiState = computeDualWifiState()

        // The router is created after the first detection, so that first hasMediaRouterDisplay
        // call sees null and only the vivo uid check can make the initial flag true.
        mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter?
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback)

        registerForegroundListener(context)
        LogUtil.warn("[MediaRouter] init: count: ${mediaRouter?.routeCount} , isWirelessDisplaying: ${isWirelessDisplaying()}, isWirelessDisplaying2: ${hasPresentationDisplay()}")
        LogUtil.warn("[MediaRouter] init: getDualWifiState: ${refreshDualWifiState()} , getDualWifiEnabledStateNormal: ${getDualWifiEnabledStateNormal()}")
    }

    /**
     * Every call adds a new listener, so calling this again besides init registers a second one.
     */
    fun registerForegroundListener(context: Context) {
        ForegroundCallbacks.get(context).addListener(ForegroundListener())
    }

    /**
     * Detection runs again only while the cached flag is false; a true value is returned as it is
     * until a route removal or a foreground event clears it.
     */
    fun isWirelessDisplaying():Boolean{
        if (wirelessDisplaying) {
            return true
        }

        wirelessDisplaying = detectWirelessDisplaying()
        return wirelessDisplaying
    }

    /**
     * On vivo devices a changed P2P uid property also counts as displaying. Any exception is
     * swallowed and reported as not displaying.
     */
    private fun detectWirelessDisplaying(): Boolean {
        var ret = false

        try {
            val brand = com.belmeno.mgpa.toolkit.util.DeviceUtil.getProductManufacture().lowercase()
            if (brand == "vivo") {
                ret = hasMediaRouterDisplay() || isVivoP2pUidChanged()
            }else{
                ret = hasMediaRouterDisplay()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret
    }

    /**
     * On vivo, this maps the vendor dual-Wi-Fi enabled state and the count of Wi-Fi plus extended
     * Wi-Fi networks to a code, and writes dualWifiState directly. On other brands it returns the
     * plain Wi-Fi network count. Any exception makes it return -1.
     */
    private fun computeDualWifiState(): Int {
        var ret = -1
        try {
            val brand = com.belmeno.mgpa.toolkit.util.DeviceUtil.getProductManufacture().lowercase()
            val context = com.belmeno.mgpa.toolkit.util.AppUtil.getAppContext()

            if (brand == "vivo") {
                var wifiNumber = countNetworksWithTransport(1)
                LogUtil.debug("[MediaRouter] vivo wifiNumber: $wifiNumber")

                // With no Wi-Fi network the result is 0 and dualWifiState is not changed here;
                // callers store the result themselves.
                if (wifiNumber == 0) {
                    return 0
                }

                // 未命中的情况保留上一次的 dual wifi 状态
                when (getDualWifiEnabledState(context)) {
                    // Vendor state 0 with one network gives 1. With two networks no assignment
                    // runs, so the previous dualWifiState is returned.
                    0 -> {
                        if (wifiNumber == 1) {
                            dualWifiState = 1
                        }
                    }
                    // Vendor state 1 with two networks gives 2 and with one network gives 3; three
                    // or more networks keep the previous value.
                    1 -> {
                        if (wifiNumber == 2) {
                            dualWifiState = 2
                        }
                        if (wifiNumber == 1) {
                            dualWifiState = 3
                        }
                    }
                    2, 3 -> {
                        dualWifiState = 4
                    }
                    else -> {
                        // Vendor values outside 0 to 3 reset the state to -1.
                        dualWifiState = -1
                    }
                }

                ret = dualWifiState
            } else {
                // The non-vivo result is the raw Wi-Fi network count, so two connected Wi-Fi
                // networks give 2, and this branch does not change dualWifiState.
                ret = countNetworksWithTransport(0)
                LogUtil.debug("[MediaRouter] normal wifiNumber: $ret")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * On Android 13 and later this returns the STA concurrency mode for multi-internet from
     * WifiManager; earlier releases report 0.
     */
    private fun getDualWifiEnabledStateNormal(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return 0 // 小于Android 13，SDK 不支持多 WiFi 连接
        }
        val context = com.belmeno.mgpa.toolkit.util.AppUtil.getAppContext()
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.staConcurrencyForMultiInternetMode
    }

    // vivo 专用接口, 判断 Dual wifi 开启状态
    private fun getDualWifiEnabledState(context: Context): Int {
        // Calls the vendor method through reflection. A missing method, a failed invoke or a null
        // context all give 0, so computeDualWifiState handles them like vendor state 0.
        return try {
            val wm = context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val f = wm.javaClass.getMethod("getDualWifiEnabledState")
            f.invoke(wm) as Int
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns true for every brand other than oppo, oneplus and xiaomi, and also for oppo or
     * oneplus when role is not 1.
     */
    fun canSupportWifiP2p(role:Int): Boolean {
        val brand = com.belmeno.mgpa.toolkit.util.DeviceUtil.getProductManufacture().lowercase()
        LogUtil.i("[MediaRouter]", "isSupportWifiP2p brand: $brand")
        when(brand){
            "oppo", "oneplus" -> {
                if (role == 1) {
                    val acceptableApiCode = BiLinkConfig.getConfigObj().optInt("bilink_wifip2p_oppo_recv_api_code", 35)
                    // Compares the oplus API property against the configured threshold, which
                    // defaults to 35. A missing property reads as 0 and fails; a non-numeric one
                    // throws NumberFormatException out of this method.
                    val apiCode = SysProperty.getProp("ro.build.version.oplus.api", "0").toInt()
                    LogUtil.i("[MediaRouter]", "oppo receive device apiCode: $apiCode")
                    return apiCode >= acceptableApiCode
                }
            }
            "xiaomi" -> {
                // All three xiaomi thresholds come from BiLinkConfig and fall back to the default
                // shown in each call.
                val acceptableMiuiVersion = BiLinkConfig.getConfigObj().optInt("bilink_wifip2p_xiaomi_mimui_version", 12)
                val acceptableOsVersion = BiLinkConfig.getConfigObj().optInt("bilink_wifip2p_xiaomi_os_version", 2)
                val acceptableSecurityVersion = BiLinkConfig.getConfigObj().optLong("bilink_xiaomi_securityApp_version", 40001046)

                var securityVersion: Long = 0
                try {
                    // If the package lookup fails, securityVersion stays 0 and can pass only
                    // against a threshold of 0 or less.
                    val securityAppPackageInfo = AppUtil.getAppContext().packageManager.getPackageInfo("com.miui.securitycenter", 0)
                    securityVersion = securityAppPackageInfo.longVersionCode
                } catch (e: Exception) {
                    LogUtil.e("[MediaRouter]", "get securityAppPackageInfo error: ${e.message}")
                }

                // miuiVersion is read only when the OS version property is absent or 0. Otherwise
                // it stays 0 and cannot pass against a positive threshold.
                val osVersion = SysProperty.getProp("ro.mi.os.version.code", "0").toInt()
                val miuiVersion =
                    if (osVersion == 0) SysProperty.getProp("ro.miui.ui.version.code", "0").toInt()
                    else 0

                LogUtil.i("[MediaRouter]", "xiaomi osVersion " + osVersion + ", miuiVersion: " + miuiVersion + ", securityVersion: " + securityVersion)
                // Any one threshold is enough. With the defaults of 2, 12 and 40001046, an OS code
                // of 0 and a miui code of 13 pass, while an OS code of 1, a miui code of 0 and a
                // security version of 0 fail.
                return (osVersion >= acceptableOsVersion || miuiVersion >= acceptableMiuiVersion) || securityVersion >= acceptableSecurityVersion
            }
            else -> {}
        }
        return true
    }

    // mode 为 1 时同时统计 TRANSPORT_EXTWIFI 类型的网络
    @Throws(IllegalAccessException::class, NoSuchFieldException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun countNetworksWithTransport(mode: Int): Int {
        // Counts networks whose capabilities include Wi-Fi. Mode 1 also counts the
        // TRANSPORT_EXTWIFI transport, whose value is read through reflection.
        val context:Context = AppUtil.getAppContext() ?: return 0
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val allNetworks = cm.allNetworks // 获取所有网络
        var count = 0
        for (network in allNetworks) {
            val capabilities = cm.getNetworkCapabilities(network)
            if (mode == 1) {
                // Reflection runs only for non-Wi-Fi networks because || short-circuits. Where the
                // field or method is absent it throws out of this method, and computeDualWifiState
                // turns that into -1.
                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities
                            .javaClass.getMethod("hasTransport", Integer.TYPE)
                            .invoke(capabilities, capabilities.javaClass.getDeclaredField("TRANSPORT_EXTWIFI").getInt(null)) as Boolean)
                ) {
                    count++
                }
            } else {
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * This public entry recomputes the state and stores it; BiLinkHelper.getDualWifiState calls
     * it.
     */
    fun refreshDualWifiState():Int{
        dualWifiState = computeDualWifiState()
        return dualWifiState
    }

}
