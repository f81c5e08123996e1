/*
 * Attaches the chosen game account to the current merge session, using the game code given as the
 * first data argument, and then continues to nextOperator. An empty merge session or empty game
 * code ends the flow with an error before any request is sent.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

class MergeAccountPostSelectGameAccountOperator(private val currentMergeSession: String, private val targetGameAccountId: String,
                                                private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {

    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        // data must hold a String at index 0, or this line throws.
        val gameCode = data[0] as String

        if (currentMergeSession.isEmpty() || gameCode.isEmpty()) {
            presenter.dismissAndCallBackError()
            return
        }

        val authSession = AuthManagerNew.getSession()
        AuthRequest.postMergeSessionGameAccount(authSession, currentMergeSession, gameCode, targetGameAccountId, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                // The reply body is not read, so any successful response moves the chain on.
                presenter.perform(nextOperator)
            }

            override fun onError(response: HttpResponse) {
                presenter.toPinCodeError(response)
            }
        }).execute(presenter.meta)
    }

}
