/*
 * Receives the answer to a login-sessions request made inside the merge chain, and either moves
 * the chain on to the next step or ends the flow.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.internal.Operator

class LoginPinCodePostLoginSessionsListener(private val presenter: ShowPinCodeForAccountMergingPresenter, private val operator: Operator) : BaseHttpRequest.Listener {
    /**
     * A missing or empty value ends the flow with INVALID_RESPONSE_DATA, and the next operator
     * never runs.
     */
    override fun onResponse(response: HttpResponse) {
        // Both keys are required and are forwarded in this order to the next operator.
        presenter.toPinCodeResponse(response, arrayOf("session", "login_session_id")) { (session, loginSessionId), _ ->
            presenter.perform(operator.nextOperator, session, loginSessionId)
        }
    }

    override fun onError(response: HttpResponse) {
        // Any HTTP error ends the whole merge flow with an error built from the response.
        presenter.toPinCodeError(response)
    }
}
