/*
 * Sends the merge-condition check for the "target" side with the current auth session, and its
 * listener moves the presenter on to the next operator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

internal class ShowPinCodeCheckMergeConditionOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : Operator() {

  override fun perform(vararg data: Any) {
    // Stops without sending a request when the presenter's session check fails.
    if (!presenter.sessionCheckWithAction()) {
      return
    }

    val request = AuthRequest.getCheckMergeCondition(
        AuthManagerNew.getSession(),
        "target",
        ShowPinCodeCheckMergeConditionListener(presenter, this))

    request.execute(presenter.meta)
  }
}
