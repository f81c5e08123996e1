/*
 * Listens for the CDST start reply: success is handed to the presenter with the
 * "two_channel_auth_session" tag and a callback that stores the session and runs the operator's
 * next step, while errors go to the pin-code error path.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

internal class ShowPinCodePostCdstStartListener(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: ShowPinCodePostCdstStartOperator
) : BaseHttpRequest.Listener {
  override fun onResponse(response: HttpResponse) {
    val responseTags = arrayOf("two_channel_auth_session")

    presenter.toPinCodeResponse(response, responseTags, ShowPinCodePostCdstStartResponseCallback(presenter, operator))
  }

  override fun onError(response: HttpResponse) {
    presenter.toPinCodeError(response)
  }
}
