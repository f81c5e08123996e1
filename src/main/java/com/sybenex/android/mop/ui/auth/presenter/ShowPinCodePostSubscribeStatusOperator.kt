/*
 * Posts a subscribe-status request with the current auth session once the presenter's session
 * check passes, and lets its listener advance the presenter to nextOperator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

internal class ShowPinCodePostSubscribeStatusOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : Operator() {

  override fun perform(vararg data : Any) {
    if (!presenter.sessionCheckWithAction()) {
      return
    }

    val request = AuthRequest.postSubscribeStatus(
        AuthManagerNew.getSession(),
        ShowPinCodePostSubscribeStatusListener(presenter, this))

    request.execute(presenter.meta)
  }
}
