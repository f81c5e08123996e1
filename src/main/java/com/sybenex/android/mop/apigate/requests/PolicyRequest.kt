/*
 * Builds the GET that looks up a country among the platform's country code values. It sends an APP
 * credential with a null value, and all input goes to Utils.addParameterToUrl with no body.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.volley.Request

object PolicyRequest {
    @JvmStatic
    fun checkRequired(country: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // "key" holds the literal "value" and "value" holds the country, so "KR" yields the pairs
        // key=value and value=KR.
        val parameters = NcJSONObject()
        parameters.put("key", "value")
        parameters.put("value", country)
        val urlWithQueries =
            Utils.addParameterToUrl("/platform_code/v1.0/codes/nrn:np:code:country/values", parameters)
        val sessionToken = NcAccessToken(NcAccessToken.Type.APP, null)
        return NcHttpRequest(
            Request.Method.GET,
            urlWithQueries,
            null,
            sessionToken,
            listener
        )
    }
}
