/*
 * Sends the finishing request for the PIN step, using a sequence string taken as the first data
 * item and the current session. The reply goes to PostCdstFinishRequestListener, which is given
 * this operator so it can run the next one.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

class PostCdstFinishOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) {
            return
        }

        val sequence = data.getOrNull(0) as String?
        if (sequence == null || sequence.isEmpty()) {
            presenter.dismissAndCallBackError()
            return
        }

        val session = AuthManagerNew.getSession()
        AuthRequest.postCdstFinish(sequence, presenter.options, session, PostCdstFinishRequestListener(presenter, this)).execute(presenter.meta)
    }
}
