/*
 * Builds an unsent request to /account/v2.0/me/external_account/{authProvider}/access_token,
 * wrapping the caller's token as a SESSION token; for example, provider x fills that path segment
 * with x.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.volley.Request

object SocialRequest {

    private val TAG = SocialRequest::class.java.simpleName

    /**
     * accessToken is wrapped as the SESSION token value.
     */
    internal fun getAccessToken(
        authProvider: String,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        val apiPath = String.format("/account/v2.0/me/external_account/%s/access_token", authProvider)
        return NcHttpRequest(Request.Method.GET, apiPath, null, token, listener)
    }

}
