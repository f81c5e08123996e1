/*
 * Sends a PIN code, taken from the first data argument, with the current auth session to the
 * login-sessions endpoint, and gives the reply to a listener built from the presenter and this
 * operator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

class LoginPinCodePostLoginSessionsOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {

    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return

        // If the argument is missing, null or empty, the flow ends with an error and no request is
        // sent.
        val pinCode = data.getOrNull(0) as String?
        if (pinCode.isNullOrEmpty()) {
            presenter.dismissAndCallBackError()
            return
        }

        val authSession = AuthManagerNew.getSession()
        AuthRequest.postLoginSessionsPinCode(pinCode, authSession, LoginPinCodePostLoginSessionsListener(presenter, this)).execute(presenter.meta)
    }

}
