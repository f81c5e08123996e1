package com.sybenex.android.mop.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.sybenex.android.mop.NcEnvironment

object NcDeviceUtils {
    private val TAG = NcDeviceUtils::class.java.simpleName

    val libVersion: String
        get() = "3.29.1"

    /**
     * WIFI 연결 여부를 검사한다.
     *
     * @return 연결 상태가 WIFI Network일때 true, 아니면 false;
     */
    private fun isAvailableWifiNetwork(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (connMgr != null) {
            // A null NetworkInfo, meaning the device has no such network type, is reported as not
            // connected.
            val isWifiAvailable = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected

            if (isWifiAvailable != null) {
                return isWifiAvailable
            }
        }

        return false
    }

    /**
     * WiBro Network 연결 여부를 검사한다.
     *
     * @return 연결 상태가 WiBro Network일때 true, 아니면 false;
     */
    private fun isAvailableWibroNetwork(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (connMgr != null) {
            var isWibroAvailable: Boolean? = null
            // Querying TYPE_WIMAX may throw on devices that don't support it. That is treated as
            // not connected.
            try {
                isWibroAvailable = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)?.isConnected
            } catch (e: Exception) {
                Log.w(TAG, "Exception : ConnectivityManager.TYPE_WIMAX is not support.")
                isWibroAvailable = false
            }

            if (isWibroAvailable != null) {
                return isWibroAvailable
            }
        }

        return false
    }

    /**
     * MOBILE Network 연결 여부를 검사한다.
     *
     * @return 연결 상태가 MOBILE 또는 WiBro일때 true, 아니면 false;
     */
    private fun isAvailableMobileNetwork(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (connMgr != null) {
            val isMobileAvailable = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.isConnected

            // WiMAX counts as mobile, so a WiMAX-only connection makes isAvailableNetwork true.
            return if (isMobileAvailable ?: false) {
                true
            } else if (isAvailableWibroNetwork(context)) {
                true
            } else {
                false
            }
        }

        return false
    }

    /**
     * 네트워크(MOBILE 또는 WIFI)가 접속 가능 상태인지 여부를 돌려준다.
     *
     * @param context 네트워크 상태를 조회할 Context.
     * @return 네트워크의 접속 가능 여부.
     */
    fun isAvailableNetwork(context: Context): Boolean {
        // Wi-Fi is queried only when no mobile or WiMAX connection is found.
        return isAvailableMobileNetwork(context) || isAvailableWifiNetwork(context)
    }

    @JvmStatic
    val androidVersion: String
        get() = Build.VERSION.RELEASE

    val androidVersionCode: Int
        get() = Build.VERSION.SDK_INT

    @JvmStatic
    val manufacturer: String
        get() = Build.MANUFACTURER

    @JvmStatic
    val model: String
        get() = "mop_android"

    @JvmStatic
    fun getAppVersionName(context: Context?): String {
        // "-" is returned for a null context, an empty or null version name, or any lookup
        // failure.
        var appversion = "-"
        if (context != null) {
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (!TextUtils.isEmpty(pInfo.versionName)) {
                    appversion = pInfo.versionName
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "NameNotFoundException : ", e)
            } catch (e: Exception) {
                Log.e(TAG, "Exception : ", e)
            }

        }

        return appversion
    }

    /**
     * Returns -1 when the package is not found. Other exceptions reach the caller.
     */
    fun getAppVersionCode(context: Context): Int {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "NameNotFoundException : ", e)
            return -1
        }

    }

    /**
     * 개발(디버깅) 환경 여부를 결정한다.
     *
     * Android Manifest 의 디버깅 설정 또는 로그 활성화 여부에 따라
     * 개발(디버깅) 환경 여부를 결정한다.
     *
     * @return 개발 환경일 경우 true, 아니면 false.
     */
    @JvmStatic
    fun isDebugMode(context: Context?): Boolean {
        // True whenever logging is enabled, even in a non-debuggable build, and always true for a
        // null context.
        return isManifestDebuggable(context) || NcEnvironment.get().currentEnableLog
    }

    /**
     * AndroidManifest.xml 에서 ApplicationInfo.FLAG_DEBUGGABLE 설정에 따라 디버깅 가능 여부를 결정한다.
     *
     * @param context 디버깅 여부를 얻어내기 위한 Context.
     * @return 디버깅 가능 여부 (context 가 null 이면 true)
     */
    private fun isManifestDebuggable(context: Context?): Boolean {
        var notDebuggable = false

        if (context != null) {
            val appInfo = context.applicationInfo

            if (appInfo != null && appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0) {
                notDebuggable = true
            } else {
                notDebuggable = false
            }
        }

        // notDebuggable is true for a non-debuggable app, so the negation returns true when context or
        // applicationInfo is null, or when FLAG_DEBUGGABLE is set.
        return !notDebuggable
    }

    /**
     * when targetSdkVersion don't exist, return 0.
     */
    @JvmStatic
    fun getTargetSdkVersion(context: Context?): Int {
        // Stays 0 when context or its PackageManager is null, or when the package lookup fails.
        var targetSdkVersion = 0

        try {
            var packageInfo: PackageInfo? = null
            val packageManager = context?.packageManager

            if (context != null && packageManager != null) {
                packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            }

            val appInfo = packageInfo?.applicationInfo
            targetSdkVersion = appInfo?.targetSdkVersion ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, e.message!!)
        }

        return targetSdkVersion
    }
}
