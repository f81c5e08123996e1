/*
 * Handles the "source" merge-condition check sent by its operator: errors reach the presenter's
 * pin-code error handling, and success performs the operator's next operator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

internal class ShowPinCodeInputCheckMergeConditionListener(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: ShowPinCodeInputCheckMergeConditionOperator
) : BaseHttpRequest.Listener {
  override fun onError(response: HttpResponse) {
    presenter.toPinCodeError(response)
  }

  override fun onResponse(response: HttpResponse) {
    // No data is passed onward.
    presenter.perform(operator.nextOperator)
  }
}
