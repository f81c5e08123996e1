/*
 * Sends the PIN the user entered, together with the current session, once the presenter's session
 * check passes. The reply is routed to PostCdstPresentRequestListener.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

class PostCdstPresentOperator(private val presenter: ShowPinCodeForAccountMergingPresenter,
                              private val pinCodeNum: String?) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) {
            return
        }

        // A null or empty PIN ends the flow with an error before any request is made.
        if (pinCodeNum == null || pinCodeNum.isEmpty()) {
            presenter.dismissAndCallBackError()
            return
        }

        AuthRequest.postCdstPresent(pinCodeNum, AuthManagerNew.getSession(), PostCdstPresentRequestListener(presenter, this)).execute(presenter.meta)
    }
}
