/*
 * Keeps one pending callback per CallbackId and invokes it when a result arrives. registerCallback
 * stores a callback under the id's ordinal. getCallback hands it back, removing it unless the id
 * is marked permanent. executeCallback and executeUserCanceled go through getCallback, so for a
 * non-permanent id the callback runs at most once per registration.
 */
package com.sybenex.android.mop.internal

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.utils.LogUtils

object InternalCallbackHelper {
    private val TAG = InternalCallbackHelper::class.java.simpleName
    /**
     * Keyed by enum ordinal. Registering the same id again replaces the earlier callback.
     */
    private val callbacks: MutableMap<Int, InternalCallback?> = LinkedHashMap()

    @JvmStatic
    fun executeUserCanceled(callbackId: CallbackId): Any? {
        val callback = getCallback(callbackId)
        var result: Any? = null
        if (callback != null) {
            LogUtils.d(TAG, "User Canceled($callbackId)")
            result = executeUserCanceled(callback)
        }
        return result
    }

    @JvmStatic
    fun executeUserCanceled(callback: InternalCallback?): Any? {
        if (callback != null) {
            return callback.callback(
                false, NcError.Error.USER_CANCELED.errorCode,
                "NcActivity onDestroy Called(" + NcError.Error.USER_CANCELED + ")"
            )
        }
        return null
    }

    @JvmStatic
    fun executeCallback(callbackId: CallbackId, vararg data: Any?): Any? {
        val callback = getCallback(callbackId)
        return callback?.callback(*data)
    }

    // Permanent callbacks stay registered; all others are removed once fetched
    @JvmStatic
    fun getCallback(callbackId: CallbackId): InternalCallback? {
        return if (callbackId.isPermanent) callbacks[callbackId.ordinal] else callbacks.remove(
            callbackId.ordinal
        )
    }

    @JvmStatic
    fun registerCallback(callbackId: CallbackId, callback: InternalCallback?) {
        if (callback != null) {
            callbacks[callbackId.ordinal] = callback
        }
    }

    @JvmStatic
    fun unregisterCallback(callbackId: CallbackId) {
        // Removes the entry even for permanent ids, which getCallback never removes.
        callbacks.remove(callbackId.ordinal)
    }

    /**
     * isPermanent defaults to false. Only the entries that pass true stay registered after they
     * are fetched.
     */
    enum class CallbackId(isPermanent: Boolean = false) {
        PLAYNC_LOGIN, PLAYNC_LOGIN_FINISH,
        GOOGLE_LOGIN, GOOGLE_LOGIN_FINISH, GOOGLE_GET_TOKEN, GOOGLE_GET_TOKEN_FINISH, GOOGLE_LOGOUT, GOOGLE_PLAY_GAME_LOGIN_CHECK, GOOGLE_PLAY_GAME_GET_TOKEN, GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS, GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT, GOOGLE_PLAY_GAME_INCREASE_STEP, GOOGLE_PLAY_GAME_SHOW_LEADERBOARD, GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS, GOOGLE_PLAY_GAME_SUBMIT_SCORE, BEANFUN_LOGIN, BEANFUN_LOGIN_FINISH, BEANFUN_LOGOUT, BEANFUN_CHECK_ACCESS_TOKEN, MODULE_GOOGLE_AUTH(true), MODULE_GOOGLE_RANK(true), MODULE_TWITTER_AUTH(true), MODULE_BEANFUN_AUTH(true), MODULE_LINE_AUTH(true), MODULE_APPLE_AUTH(true), WEB_LOGIN, WEB_LOGIN_FINISH, WEB_CLIENT_CODE, SIGN_UP, LOGIN_STEPUP,
        REQUEST_PERMISSIONS, ONE_STORE_PURCHASE_V2, SAMSUNG_PURCHASE, GOOGLE_PURCHASE, OPEN_WEB_VIEW, GET_DEVICE_RESOURCE, COUPON_SHOW_NFC_READER_FOR_CONSUMPTION, MULTINATIONAL_COUNTRY_SELECTION, GOOGLE_DELIVER_YOUTUBE_REWARD(
            true
        ),
        GOOGLE_DELIVER_YOUTUBE_REWARD_RESULT(
            true
        ),
        POLICY_CONSENT_CALLBACK, SHARE_CONTENT, SHOW_REWARD_AD(true), FINISH_REWARD_AD;

        val isPermanent:Boolean

        init {
            this.isPermanent = isPermanent
        }
    }
}
