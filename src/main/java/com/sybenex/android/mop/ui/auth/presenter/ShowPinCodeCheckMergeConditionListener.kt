/*
 * Routes the result of the merge-condition check: errors go to the presenter's pin-code error
 * handling, and success advances the chain.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

internal class ShowPinCodeCheckMergeConditionListener(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: ShowPinCodeCheckMergeConditionOperator
) : BaseHttpRequest.Listener {
  override fun onError(response: HttpResponse) {
    presenter.toPinCodeError(response)
  }

  override fun onResponse(response: HttpResponse) {
    // The response body is not read; only success matters here.
    presenter.perform(operator.nextOperator)
  }
}
