/*
 * Exposes account operations as static entry points. Each reports through an NcCallback, and
 * errors carry the MetaData's API domain. Link and unlink need a stored session and otherwise log
 * out with a callback. Linking gets a provider token through the Google module's sign-out, sign-in
 * and token steps, or through web login for other providers, and then posts the token with the
 * session. Merging takes two steps: the PIN input flow stores a merge session and user A's
 * credentials here, and mergeAccount later uses them. Transfer login swaps the current login for
 * the created session, and the stored-sessions dialog turns a pick into account ids.
 */
package com.sybenex.android.mop

import android.app.Activity
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingActivity
import com.sybenex.android.mop.ui.auth.presenter.ShowPinCodeForAccountMergingPresenter
import com.sybenex.android.mop.utils.NcResultBuilder

/**
 * Account calls besides login: external-account link and unlink, the transfer-account login, the
 * account-merge PIN flows and the stored sessions list. Requests use the session stored in
 * NcPreference.
 */
object AuthManagerNew : BaseManager() {

    // What the PIN input flow hands on to mergeAccount: the merge session and user A's id,
    // session and secret. Cleared once the merge has ended.
    private var mergeSession: String? = null
    /**
     * These start empty. mergeAccount passes them on as they stand and checks only mergeSession.
     */
    private var userAUserId = ""
    private var userASession = ""
    private var userASecretSession = ""

    @JvmStatic
    fun getSession(): String? = NcPreference.getSession()

    @JvmStatic
    fun putSession(session: String) = NcPreference.putSession(session)

    @JvmStatic
    fun putSessionSecret(sessionSecret: String) = NcPreference.putSessionSecret(sessionSecret)

    @JvmStatic
    fun setLanguageCodeInternal(languageCode: String?) = NcPlatformSdk.setLanguageCodeInternal(languageCode)

    /**
     * Signs in with the provider, then links its authn token to the current account.
     */
    @JvmStatic
    fun linkExternalAccount(activity: Activity, loginType: String, callback: NcCallback, metaData: MetaData) {
        val session = getSession()
        // With no session there is no account to link to, so the caller is answered through
        // logoutInternalWithCallback and nothing is signed in.
        if (session.isNullOrEmpty()) {
            logoutInternalWithCallback(metaData.apiDomain, callback)
            return
        }
        // Resolved once, so the fallback provider code and the provider branch below use the same
        // type.
        val type = NcLoginType.get(loginType)
        val onToken = NcCallback { result ->
            if (result.hasError()) {
                setCallbackBuildError(metaData.apiDomain, result, callback)
                return@NcCallback
            }
            val authnToken = result.data.optString("authn_token")
            // A provider code in the login result wins. An empty one falls back to the login
            // type's own code.
            val providerCode = result.data.optString("auth_provider_code").ifEmpty { type.getCode() }
            // Posted with the session read at entry, not one read after sign-in.
            AuthRequest.postAccountMyExternalAccount(session, providerCode, authnToken, NcPlatformSdk.getAppId(), resultListener(callback, metaData))
                .execute(metaData)
        }

        if (type == NcLoginType.Google) {
            // The Google module signs out, signs in, then hands out its authn token.
            val google = InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)!!
            // The sign-out result is not inspected, and sign-in follows whatever it returned.
            google.callback(Constants.MODULE_GOOGLE_AUTH_LOGOUT, activity, NcCallback {
                google.callback(Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE, activity, NcCallback { login ->
                    if (login.hasError()) {
                        // A sign-in error goes straight to onToken, which reports it, so the token
                        // step is skipped.
                        onToken.onCompleted(login)
                    } else {
                        google.callback(Constants.MODULE_GOOGLE_AUTH_GET_GOOGLE_AUTHN_TOKEN, activity, onToken, metaData)
                    }
                }, 1, metaData)
            }, metaData)
        } else {
            // Other providers log in through web auth with client behaviour, and their result goes
            // straight to onToken.
            AuthManager.get().loginThirdPartyAuthWeb(activity, type, onToken, Constants.LOGIN_BEHAVIOR_CLIENT, metaData)
        }
    }

    @JvmStatic
    fun unlinkExternalAccount(loginType: String, callback: NcCallback, metaData: MetaData) {
        val session = getSession()
        if (session.isNullOrEmpty()) {
            logoutInternalWithCallback(metaData.apiDomain, callback)
            return
        }
        // The provider code comes from the login type alone, while linking may take it from the
        // login result.
        AuthRequest.deleteAccountMyExternalAccount(session, NcLoginType.get(loginType).getCode(), resultListener(callback, metaData))
            .execute(metaData)
    }

    /**
     * Installs the session that loginForTransferAccount created, without moving the game account.
     */
    @JvmStatic
    fun loginByTransferAccountSession(callback: NcCallback, metaData: MetaData) {
        val created = AuthManager.get().getCreatedSessionInfo()
        // Null when no transfer session was created, or when an earlier call already used it.
        if (created == null) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.SESSION_NOT_CREATED))
            return
        }
        // The order matters. The old login is cleared, the created session is installed, and the
        // stored info is dropped, so a repeated call fails with SESSION_NOT_CREATED.
        logoutInternal()
        loginInternal(NcPreference.getTempTransferAccountLoginType(), created)
        AuthManager.get().setCreatedSessionInfo(null)

        val data = NcJSONObject()
        // The environment picks the id returned: user_id for user-based setups, otherwise
        // game_account_id. Missing fields become empty strings through optString.
        if (NcEnvironment.get().isBasedOnUserId()) {
            data.put("user_id", created.optString("user_id"))
        } else {
            data.put("game_account_id", created.optString("game_account_id"))
        }
        data.put("login_name", created.optString("login_name"))
        data.put("user_name", created.optString("user_name"))
        // As after a game-account move, success follows the session check whatever its result.
        AuthManager.get().verifySession({ callback.onCompleted(NcResultBuilder.buildSuccess(data)) }, metaData)
    }

    /**
     * Ends a merge that showPinCodeInputForAccountMerging prepared, into targetGameAccountId.
     */
    @JvmStatic
    fun mergeAccount(targetGameAccountId: String, callback: NcCallback, metaData: MetaData) {
        val session = mergeSession
        // Set only by the PIN input flow. Null or empty means no merge was prepared, or the last
        // merge succeeded.
        if (session.isNullOrEmpty()) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.SESSION_NOT_CREATED))
            return
        }
        // Starts the merge with no options and passes on the stored data. mergeSession is cleared
        // only on success, so a failed merge can be retried with the same data.
        ShowPinCodeForAccountMergingPresenter(metaData, null, { result ->
            if (!result.hasError()) mergeSession = null
            callback.onCompleted(result)
        }).startMergeAccount(targetGameAccountId, session, userAUserId, userASession, userASecretSession)
    }

    @JvmStatic
    fun showPinCodeForAccountMerging(activity: Activity, options: Map<String, Any>?, callback: NcCallback, metaData: MetaData) {
        val presenter = ShowPinCodeForAccountMergingPresenter(metaData, options, callback)
        // Handed over before the activity opens, and started before the screen shows.
        ShowPinCodeForAccountMergingActivity.presenter = presenter
        presenter.startShowPinCode()
        ShowPinCodeForAccountMergingActivity.open(activity)
    }

    @JvmStatic
    fun showPinCodeInputForAccountMerging(activity: Activity, options: Map<String, Any>?, callback: NcCallback, metaData: MetaData) {
        // This extra lambda stores the merge session and user A's id, session and secret for
        // mergeAccount. showPinCodeForAccountMerging passes no such lambda, so showing a PIN
        // stores nothing here.
        val presenter = ShowPinCodeForAccountMergingPresenter(metaData, options, callback) { mergeSession, userId, session, secret ->
            this.mergeSession = mergeSession
            userAUserId = userId
            userASession = session
            userASecretSession = secret
        }
        ShowPinCodeForAccountMergingActivity.presenter = presenter
        presenter.startShowPinCodeInput()
        ShowPinCodeForAccountMergingActivity.open(activity)
    }

    /**
     * Lists the saved accounts of this app; picking one logs in with its stored session. The list
     * has no recent-login row, so ignoreLastLoginType changes nothing here.
     */
    @JvmStatic
    fun showStoredSessionsForLogin(activity: Activity, ignoreLastLoginType: Boolean, callback: NcCallback, metaData: MetaData) {
        // With no stored users the call ends with NO_DATA before any UI appears.
        if (getUserListSize() < 1) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.NO_DATA))
            return
        }
        // No login data: every stored login type may be picked, and errors are shown in the list.
        val fragment = NcSimpleLoginDialogFragment.newInstance(null, metaData, true)
        fragment.setOnEventListener(object : NcSimpleLoginDialogFragment.OnEventListener {
            override fun onCallbackComplete(result: NcResult) {
                // Errors go out through setCallbackBuildError with this API's domain.
                if (result.hasError()) {
                    setCallbackBuildError(metaData.apiDomain, result, callback)
                } else {
                    val data = NcJSONObject()
                    // Uses the same id choice as loginByTransferAccountSession: the environment
                    // picks user_id or game_account_id.
                    if (NcEnvironment.get().isBasedOnUserId()) {
                        data.put("user_id", result.data.optString("user_id"))
                    } else {
                        data.put("game_account_id", result.data.optString("game_account_id"))
                    }
                    data.put("login_name", result.data.optString("login_name"))
                    data.put("user_name", result.data.optString("user_name"))
                    callback.onCompleted(NcResultBuilder.buildSuccess(data))
                }
                // Dismissed after the callback in both branches. Allowing state loss lets this run
                // even after the activity has saved its state.
                fragment.dismissAllowingStateLoss()
            }

            // Another account is the game's own login screen to show.
            override fun onAddAccountButton() {
                callback.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.USER_CANCELED))
            }

            override fun onClose() {
                // Only a close marked as cancelled reports USER_CANCELED. Other closes leave the
                // result to onCallbackComplete.
                if (fragment.isCancelled) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.USER_CANCELED))
                }
            }
        })
        // Added through the activity's platform fragment manager. Committing with state loss
        // allowed lets the dialog open even after the activity has saved its state.
        activity.fragmentManager.beginTransaction().add(fragment, "nc_simple_login_dialog_fragment_key").commitAllowingStateLoss()
    }
}
