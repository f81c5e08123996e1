/*
 * Posts merge-end for user A's session and user ID and the current merge session, then reads the
 * status field of the reply. The status obligated moves the chain on to nextOperator. Any other
 * status ends the flow with INVALID_MERGE_STATUS, and a failed request goes to toPinCodeError.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.utils.NcResultBuilder

class LoginPinCodePostMergeEndOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {

    override fun perform(vararg data: Any?) {
        // The data arguments are ignored, and every request value is read from presenter state at
        // the time perform runs.
        presenter.postMergeEnd(presenter.userASession, presenter.userAUserId, presenter.currentMergeSession, presenter.meta, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                presenter.toPinCodeResponse(response, arrayOf("status")) { values, _ ->
                    if (values[0] == "obligated") {
                        presenter.perform(nextOperator)
                    } else {
                        val error = NcError.Error.INVALID_MERGE_STATUS
                        presenter.dismissAndCallBackResult(NcResultBuilder.buildError(presenter.meta.apiDomain, error.errorCode, error.toString()))
                    }
                }
            }

            override fun onError(response: HttpResponse) {
                presenter.toPinCodeError(response)
            }
        })
    }

}
