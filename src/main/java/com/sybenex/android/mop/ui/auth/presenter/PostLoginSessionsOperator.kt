/*
 * Starts the login-finish request from a sequence (the first data item) and an optional second
 * string, adding the device token. The reply goes to PostLoginSessionsRequestListener.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.ExtraManager
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

class PostLoginSessionsOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {
    override fun perform(vararg data: Any?) {
        // The user A fields are cleared first, so an early return or a failed request leaves no
        // values from an earlier attempt.
        presenter.userASession = ""
        presenter.userASecretSession = ""
        presenter.userAUserId = ""

        val sequence = data.getOrNull(0) as String?
        if (sequence == null || sequence.isEmpty()) {
            presenter.dismissAndCallBackError()
            return
        }

        AuthRequest.loginFinish(sequence, data.getOrNull(1) as String?, ExtraManager.get().getDeviceToken(), PostLoginSessionsRequestListener(presenter, this))
                .execute(presenter.meta)
    }
}
