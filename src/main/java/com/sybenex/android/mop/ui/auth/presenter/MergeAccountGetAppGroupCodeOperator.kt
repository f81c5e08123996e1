/*
 * Looks up the app group code for the SDK's app ID and passes it on in the chain. The app ID is
 * checked before the session, so a missing ID ends the flow with UNKNOWN before any session check
 * or request. On success, the app_group_code field of the reply becomes the first data argument to
 * nextOperator. Failed requests go to toPinCodeError.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.utils.NcResultBuilder

class MergeAccountGetAppGroupCodeOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {

    override fun perform(vararg data: Any?) {
        val appId = NcPlatformSdk.getAppId()
        if (appId.isNullOrEmpty()) {
            val error = NcError.Error.UNKNOWN
            presenter.dismissAndCallBackResult(NcResultBuilder.buildError(presenter.meta.apiDomain, error.errorCode, error.toString()))
            return
        }

        // If the session check fails, the method returns without sending a request and without
        // producing a result of its own.
        if (!presenter.sessionCheckWithAction()) return

        val authSession = AuthManagerNew.getSession()
        AuthRequest.getAppIdGroupCode(authSession, appId, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                presenter.toPinCodeResponse(response, arrayOf("app_group_code")) { values, _ ->
                    presenter.perform(nextOperator, values[0])
                }
            }

            override fun onError(response: HttpResponse) {
                presenter.toPinCodeError(response)
            }
        }).execute(presenter.meta)
    }

}
