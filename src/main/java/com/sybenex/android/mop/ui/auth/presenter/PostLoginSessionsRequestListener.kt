/*
 * Stores user A's session, secret and user_id from the login reply on the presenter. It then moves
 * on to the next operator only if a merge session already exists.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

class PostLoginSessionsRequestListener(
        private val presenter: ShowPinCodeForAccountMergingPresenter,
        private val operator: PostLoginSessionsOperator) : BaseHttpRequest.Listener {
    override fun onError(response: HttpResponse) {
        presenter.toPinCodeError(response)
    }

    override fun onResponse(response: HttpResponse) {
        presenter.toPinCodeResponse(response, arrayOf("user_id")) { validValues, data ->
            val (userId) = validValues
            // optString returns an empty string when a key is missing, so these fields are never
            // set to null.
            presenter.userASession = data.optString("session")
            presenter.userASecretSession = data.optString("session_secret")
            presenter.userAUserId = userId
            val mergeSession = presenter.currentMergeSession
            if (!mergeSession.isNullOrEmpty()) {
                presenter.perform(operator.nextOperator)
            } else {
                // Without a merge session, even a successful reply is routed through the PIN error
                // path.
                presenter.toPinCodeError(response)
            }
        }
    }
}
