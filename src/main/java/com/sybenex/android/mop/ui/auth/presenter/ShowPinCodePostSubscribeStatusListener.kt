/*
 * Receives the subscribe-status reply: success goes to the presenter with the "subscription_id"
 * tag and a callback that saves the id and continues the chain, while errors go to the pin-code
 * error path.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

internal class ShowPinCodePostSubscribeStatusListener(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: ShowPinCodePostSubscribeStatusOperator
) : BaseHttpRequest.Listener {
  override fun onError(response: HttpResponse) {
    presenter.toPinCodeError(response)
  }

  override fun onResponse(response: HttpResponse) {
    val responseTags = arrayOf("subscription_id")

    presenter.toPinCodeResponse(response, responseTags, ShowPinCodePostSubscribeStatusResponseCallback(presenter, operator))
  }
}
