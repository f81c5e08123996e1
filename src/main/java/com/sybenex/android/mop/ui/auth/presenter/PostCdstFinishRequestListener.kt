/*
 * Takes two_channel_auth_token from the finish reply and runs the operator chained after
 * PostCdstFinishOperator, with that token as its first data item. Errors go to the presenter's PIN
 * error path.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

class PostCdstFinishRequestListener(private val presenter: ShowPinCodeForAccountMergingPresenter, private val operator: PostCdstFinishOperator) : BaseHttpRequest.Listener {
    override fun onError(response: HttpResponse) {
        presenter.toPinCodeError(response)
    }

    override fun onResponse(response: HttpResponse) {
        presenter.toPinCodeResponse(response, arrayOf("two_channel_auth_token")) { (twoChannelAuthToken), _ ->
            presenter.perform(operator.nextOperator, twoChannelAuthToken)
        }
    }
}
