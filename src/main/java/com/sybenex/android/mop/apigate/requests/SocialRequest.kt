package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.apigate.BaseHttpRequest

object SocialRequest {

    private val TAG = SocialRequest::class.java.simpleName

    /**
     * aT is wrapped as the SESSION token value.
     */
    internal fun getAccessToken(
        authProvider: String,
        aT: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, aT)
        // authProvider is placed into the path as one segment, as given.
        val apiPath = String.format("/account/v2.0/me/external_account/%s/access_token", authProvider)
        return NcHttpRequest(0, apiPath, null, token, listener)
    }

}
