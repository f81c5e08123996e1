/*
 * Finds the running Activity of a host game engine by reflection, so no engine library is needed
 * at compile time. Each getter logs a warning and returns null when its class, member or cast
 * fails, and findEngineContext tries them in a fixed order and returns the first non-null result.
 */
package com.sybenex.sdk.community.utils

import android.app.Activity
import android.content.Context

object GameEngineUtils {
    private const val TAG = "GameEngineUtils"

    @JvmStatic
    fun getCocos2dxContext(): Context? {
        // The invoke receiver is null because getContext is static, and a null or non-Activity
        // result fails the cast and lands in the catch.
        return try {
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity")
                .getMethod("getContext")
                .invoke(null) as Activity
        } catch (_: Exception) {
            CLog.w(TAG, "Can not found Cocos2dxActivity.")
            null
        }
    }

    @JvmStatic
    fun getDebugTestContext(): Context? {
        return try {
            val field = Class.forName("com.sybenex.sdk.community.sample.App").getField("activity")
            field.isAccessible = true
            field.get(null) as Activity
        } catch (_: Exception) {
            CLog.w(TAG, "Can not found AppActivity.")
            null
        }
    }

    @JvmStatic
    fun getUnityContext(): Context? {
        return try {
            Class.forName("com.unity3d.player.UnityPlayer")
                .getField("currentActivity")
                .get(null) as Activity
        } catch (_: Exception) {
            CLog.w(TAG, "Can not found UnityPlayer.")
            null
        }
    }

    @JvmStatic
    fun getUnrealContext(): Context? {
        return try {
            // Older engines use the ue4 package, newer ones the unreal package.
            try {
                Class.forName("com.epicgames.ue4.GameActivity")
                    .getMethod("Get")
                    .invoke(null) as Activity
            } catch (e: Exception) {
                Class.forName("com.epicgames.unreal.GameActivity").getMethod("Get")
                    .invoke(null) as Activity
            }
        } catch (e: Exception) {
            CLog.w(TAG, "Can not found GameActivity.")
            null
        }
    }

    @JvmStatic
    fun findEngineContext(): Context? {
        // Order decides the winner when several engine classes are present: Unreal beats Unity,
        // Unity beats Cocos2d-x, and the sample App field is tried last.
        return getUnrealContext() ?: getUnityContext() ?: getCocos2dxContext() ?: getDebugTestContext()
    }
}
