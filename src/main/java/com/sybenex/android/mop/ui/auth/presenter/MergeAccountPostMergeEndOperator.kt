/*
 * Polls the merge-end endpoint until the merge reports completed, then moves on to nextOperator. A
 * single listener is built for each operator and reused for every request, so every poll sends the
 * same user A session, user ID and merge session. A working status sends the request again at
 * once. Any other status ends the flow with INVALID_MERGE_STATUS, and failed requests go to
 * toPinCodeError.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.utils.NcResultBuilder

class MergeAccountPostMergeEndOperator(private val userASession: String, private val userAUserId: String, private val currentMergeSession: String,
                                       private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {

    /**
     * Inside this object, this refers to the listener itself, which lets the working branch pass
     * it back to postMergeEnd.
     */
    val listener = object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                presenter.toPinCodeResponse(response, arrayOf("status")) { values, _ ->
                    if (values[0] == "completed") {
                        presenter.perform(nextOperator)
                    } else if (values[0] == "working") {
                        // Merge still in progress: ask again with the same listener
                        presenter.postMergeEnd(userASession, userAUserId, currentMergeSession, presenter.meta, this)
                    } else {
                        val error = NcError.Error.INVALID_MERGE_STATUS
                        presenter.dismissAndCallBackResult(NcResultBuilder.buildError(presenter.meta.apiDomain, error.errorCode, error.toString()))
                    }
                }
            }

            override fun onError(response: HttpResponse) {
                presenter.toPinCodeError(response)
            }
        }

    override fun perform(vararg data: Any?) {
        presenter.postMergeEnd(userASession, userAUserId, currentMergeSession, presenter.meta, listener)
    }

}
