/*
 * Handles the reply to the obligations request in the account-merging PIN flow, and ends the flow
 * in every case. An error reply goes to the presenter's PIN error path. A normal reply is parsed
 * into an obligations result, and the flow is dismissed with either a success or an error result.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.utils.NcResultBuilder

class GetObligationsRequestListener(private val presenter: ShowPinCodeForAccountMergingPresenter) : BaseHttpRequest.Listener {
    override fun onError(response: HttpResponse) {
        presenter.toPinCodeError(response)
    }

    override fun onResponse(response: HttpResponse) {
        presenter.toPinCodeResponse(response, arrayOf()) { _, data ->
            val obligationsResult = presenter.parseObligationsResult(data)
            // A null parse result ends the flow with the UNMERGEABLE_ACCOUNT error under the
            // presenter's API domain.
            if (obligationsResult != null) {
                // Reports the merge session and the user A values that
                // PostLoginSessionsRequestListener stored, before the success result is delivered.
                presenter.pinCodeInputCompletedListener.invoke(presenter.currentMergeSession, presenter.userAUserId, presenter.userASession, presenter.userASecretSession)
                presenter.dismissAndCallBackResult(NcResultBuilder.buildSuccess(obligationsResult))
            } else {
                presenter.dismissAndCallBackResult(NcResultBuilder.buildError(presenter.meta.apiDomain, NcError.Error.UNMERGEABLE_ACCOUNT.errorCode, NcError.Error.UNMERGEABLE_ACCOUNT.toString()))
            }
        }
    }

}
