/*
 * Sends the merge-condition check for the "source" side with the current auth session; the
 * listener built here holds this operator, so success continues to nextOperator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

internal class ShowPinCodeInputCheckMergeConditionOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : Operator() {

  override fun perform(vararg data: Any) {
    // Returns silently when the presenter's session check fails.
    if (!presenter.sessionCheckWithAction()) {
      return
    }

    val request = AuthRequest.getCheckMergeCondition(
        AuthManagerNew.getSession(),
        "source",
        ShowPinCodeInputCheckMergeConditionListener(presenter, this))

    request.execute(presenter.meta)
  }
}
