/*
 * Builds, without sending, the HTTP requests for the session, account, account-merge and
 * two-channel-auth endpoints. Each method wraps its token argument in an NcAccessToken of type
 * SESSION, picks an HTTP method and path, and returns an NcHttpRequest carrying the caller's
 * listener, so the caller decides when to send it and gets the outcome through that listener.
 * Inputs travel in one of three ways: as a JSON body, as parameters passed to
 * Utils.addParameterToUrl with a null body, or as values formatted into the path. The object holds
 * no fields, so here no call depends on an earlier one.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.NcLoginType
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.volley.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * AuthServer API를 호출하기 위한 요청 생성
 *
 */
object AuthRequest {

    /**
     * AccessToken을 AuthnToken으로 교환하기 위한 요청을 생성한다.
     *
     * @param appId      앱 ID
     * @param accessToken AuthnToken 발급에 필요한 액세스 토큰
     * @param listener   요청에 대한 성공, 실패 리스너
     * @return 호출 요청
     */
    @JvmStatic
    fun getAuthnToken(
        appId: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // Only the app ID goes in the body; the access token travels solely as the SESSION
        // credential.
        val jsonObject = NcJSONObject()
        jsonObject.put("app_id", appId)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/sessions/v1.0/authn_token",
            jsonObject,
            sessionToken,
            listener
        )
    }

    /**
     * UserCredential 조회를 위한 요청을 생성한다.
     *
     * @param authnToken 유저 토큰
     * @param userNo     유저 번호
     * @param listener   요청에 대한 성공, 실패 리스너
     * @return 호출 요청
     */
    @JvmStatic
    fun getUserCredential(
        authnToken: String?,
        userNo: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // userNo is formatted into the path with %s, so a null userNo becomes the text "null",
        // giving /account/v1.0/me/user_credentials/null.
        val path = String.format("/account/v1.0/me/user_credentials/%s", userNo)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.GET,
            path,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that creates a session from a login session ID, with authnToken as the
     * SESSION credential.
     */
    @JvmStatic
    fun loginFinish(
        authnToken: String?,
        loginSessionId: String?,
        deviceToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = NcJSONObject()
        parameters.put("login_session_id", loginSessionId)

        // device_token is sent only when it is neither null nor empty; both null and "" leave
        // login_session_id as the only body field.
        if (!deviceToken.isNullOrEmpty()) {
            parameters.put("device_token", deviceToken)
        }
        return NcHttpRequest(
            Request.Method.POST,
            "/sessions/v1.0/sessions",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST for a login session from an authn token, which is sent twice: as the
     * authn_token body field and as the SESSION credential.
     */
    @JvmStatic
    fun loginSessionToken(
        authnToken: String?,
        providerCode: String?,
        persistent: Boolean,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // These are the login types for which no auth_provider_code is sent. A provider code whose
        // NcLoginType.get result is one of these five types is left out of the body.
        val natureProviderCodeList: List<NcLoginType> = listOf(
            NcLoginType.Plaync,
            NcLoginType.NpEmail,
            NcLoginType.NpPhone,
            NcLoginType.Np,
            NcLoginType.Unknown
        )
        val parameters = NcJSONObject()

        // The provider code is added only when it is non-blank and maps to a type outside the list
        // above. Null, "" and "  " are skipped before get is called, and a code that maps to Np is
        // skipped after it.
        if (!providerCode.isNullOrBlank()) {
            if (!natureProviderCodeList.contains(NcLoginType.get(providerCode)))
                parameters.put("auth_provider_code", providerCode)
        }

        parameters.put("authn_token", authnToken)
        // persistent is sent as the number 1 or 0, so true gives "persistent": 1.
        // postLoginSessionsPinCode sends the string "1" instead.
        parameters.put("persistent", if (persistent) 1 else 0)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/sessions/v1.0/login_sessions;token",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the DELETE that ends a session. The parameter is shadowed by an NcAccessToken of the
     * same name, so the raw string is used only to build that credential.
     */
    @JvmStatic
    fun logout(sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // The %s is not filled here: the template goes to NcHttpRequest.UrlFormatWithSession
        // without a token argument. refreshSession, by contrast, formats the token into its path
        // itself.
        val path = NcHttpRequest.UrlFormatWithSession("/sessions/v1.0/%s")
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        return NcHttpRequest(
            Request.Method.DELETE,
            path,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that refreshes a session. authnToken appears both in the path (token "t1"
     * gives /sessions/v1.0/t1) and as the SESSION credential, while session_secret goes in the
     * body.
     */
    @JvmStatic
    fun refreshSession(
        authnToken: String?,
        sessionSecret: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val url = String.format("/sessions/v1.0/%s", authnToken)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = NcJSONObject()
        parameters.put("session_secret", sessionSecret)
        return NcHttpRequest(
            Request.Method.POST,
            url,
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the DELETE that unlinks an external account. The non-null authProviderCode forms the
     * last path segment, so code "g" gives /account/v2.0/me/external_account/g.
     */
    fun deleteAccountMyExternalAccount(
        authnToken: String?,
        authProviderCode: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val url = String.format("/account/v2.0/me/external_account/%s", authProviderCode)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.DELETE,
            url,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the GET for an app's group code, with appId in the path and no body.
     */
    fun getAppIdGroupCode(
        authnToken: String?,
        appId: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val url = String.format("/apps/v1.0/%s/group_code", appId)
        return NcHttpRequest(
            Request.Method.GET,
            url,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the GET for a two-channel auth result. The session value goes to
     * Utils.addParameterToUrl rather than into a body, which is null.
     */
    fun getCdstResult(
        twoChannelAuthSession: String,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = NcJSONObject()
        parameters.put("two_channel_auth_session", twoChannelAuthSession)
        val urlWithQueries = Utils.addParameterToUrl("/two_channel_auth/v1.0/cdst/result", parameters)
        return NcHttpRequest(
            Request.Method.GET,
            urlWithQueries,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the GET that checks a merge condition. action_type is fixed to "merge" and only
     * check_type comes from the caller; both are passed to Utils.addParameterToUrl.
     */
    fun getCheckMergeCondition(
        authnToken: String?,
        checkType: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = NcJSONObject()
        parameters.put("action_type", "merge")
        parameters.put("check_type", checkType)
        val urlWithQueries = Utils.addParameterToUrl("/account/v2.0/merge/condition;check", parameters)
        return NcHttpRequest(
            Request.Method.GET,
            urlWithQueries,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the GET for a merge subscription, passing subscriptionId to Utils.addParameterToUrl
     * instead of sending a body.
     */
    fun getMergeSubscription(
        subscriptionId: String,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = NcJSONObject()
        parameters.put("subscription_id", subscriptionId)
        val urlWithQueries = Utils.addParameterToUrl("/account/v2.0/merge/subscription", parameters)
        return NcHttpRequest(
            Request.Method.GET,
            urlWithQueries,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the GET for a merge's obligations, with mergeSession as a path segment.
     */
    fun getObligations(
        authnToken: String?,
        mergeSession: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val url = String.format("/account/v2.0/merge/%s/obligations", mergeSession)
        return NcHttpRequest(
            Request.Method.GET,
            url,
            null,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that links an external account. accessToken is the SESSION credential, while
     * a separate authnToken goes in the body beside the provider code and app ID.
     */
    fun postAccountMyExternalAccount(
        accessToken: String?,
        authProviderCode: String,
        authnToken: String,
        appId: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val parameters = NcJSONObject()
        parameters.put("auth_provider_code", authProviderCode)
        parameters.put("authn_token", authnToken)
        parameters.put("app_id", appId)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/account/v2.0/me/external_account",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that finishes a two-channel auth. The body is a plain JSONObject holding
     * ticket plus any extra entries from params.
     */
    fun postCdstFinish(
        ticket: String,
        params: Map<String, Any?>?,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val parameters = JSONObject()
        parameters.put("ticket", ticket)

        if (params != null) {
            // Entries are copied after ticket, so a params key "ticket" replaces the ticket
            // argument. Empty keys are skipped, and org.json's put with a null value stores
            // nothing for that key.
            for (key in params.keys) {
                val value = params[key]

                if (key.isNotEmpty()) {
                    parameters.put(key, value)
                }
            }
        }
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/two_channel_auth/v1.0/cdst/finish",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that requests a pin code for the given two-channel auth session, which is
     * the only body field.
     */
    fun postCdstPinCode(
        twoChannelAuthSession: String,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val parameters = JSONObject()
        parameters.put("two_channel_auth_session", twoChannelAuthSession)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/two_channel_auth/v1.0/cdst/pin_code",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that presents a pin code, which is the only body field.
     */
    fun postCdstPresent(
        pinCode: String,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = JSONObject()
        parameters.put("pin_code", pinCode)
        return NcHttpRequest(
            Request.Method.POST,
            "/two_channel_auth/v1.0/cdst/present",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that starts a two-channel auth, with auth_type "pin_code" and auth_purpose
     * "login" put into the body first.
     */
    fun postCdstStart(
        params: Map<String, Any?>?,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val parameters = JSONObject()
        parameters.put("auth_type", "pin_code")
        parameters.put("auth_purpose", "login")
        // Caller entries are put after the two defaults, so they can override them:
        // {"auth_purpose": "x"} sends "x". A null params adds nothing, and empty keys are skipped.
        if (params != null) {
            for (key in params.keys) {
                val value = params[key]

                if (key.isNotEmpty()) {
                    parameters.put(key, value)
                }
            }
        }
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/two_channel_auth/v1.0/cdst/start",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that opens a login session from a pin code token. Here persistent is always
     * the string "1", with no caller choice.
     */
    fun postLoginSessionsPinCode(
        token: String,
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val parameters = JSONObject()
        parameters.put("pin_code_token", token)
        parameters.put("persistent", "1")
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        return NcHttpRequest(
            Request.Method.POST,
            "/sessions/v1.0/login_sessions;pin_code",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that ends a merge. userASession is the SESSION credential, while the merge
     * session and userAId go in the body as merge_session and user_id.
     */
    fun postMergeEnd(
        userASession: String,
        userAId: String,
        mergeSession: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val parameters = JSONObject()
        parameters.put("merge_session", mergeSession)
        parameters.put("user_id", userAId)
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, userASession)
        return NcHttpRequest(
            Request.Method.POST,
            "/account/v2.0/merge;end",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that chooses a game account within a merge, with mergeSession as a path
     * segment.
     */
    fun postMergeSessionGameAccount(
        authnToken: String?,
        mergeSession: String,
        appGroupCode: String,
        gameAccountId: String,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val url = String.format("/account/v2.0/merge/%s/game_account", mergeSession)
        // The single selection is wrapped in a one-element array, giving
        // {"game_account_selection": [{"app_group_code": g, "game_account_id": a}]}.
        val selection = NcJSONObject()
        selection.put("app_group_code", appGroupCode)
        selection.put("game_account_id", gameAccountId)
        val selectionList = JSONArray()
        selectionList.put(selection)
        val parameters = NcJSONObject()
        parameters.put("game_account_selection", selectionList)
        return NcHttpRequest(
            Request.Method.POST,
            url,
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds the POST that starts a merge; its only body field is action_type "merge".
     */
    fun postMergeStart(authnToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)
        val parameters = JSONObject()
        parameters.put("action_type", "merge")
        return NcHttpRequest(
            Request.Method.POST,
            "/account/v2.0/merge;start",
            parameters,
            sessionToken,
            listener
        )
    }

    /**
     * Builds a POST to the same path that getMergeSubscription reads with GET, with the fixed body
     * fields auth_type "pin_code" and auth_purpose "login".
     */
    fun postSubscribeStatus(
        authnToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val sessionToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)

        val parameters = JSONObject()
        parameters.put("auth_type", "pin_code")
        parameters.put("auth_purpose", "login")

        return NcHttpRequest(
            Request.Method.POST,
            "/account/v2.0/merge/subscription",
            parameters,
            sessionToken,
            listener
        )
    }
}
