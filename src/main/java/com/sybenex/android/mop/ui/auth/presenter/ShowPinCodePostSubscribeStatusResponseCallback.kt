/*
 * Records the first value as the presenter's subscription id, then performs the operator's next
 * operator with no extra data.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject

internal class ShowPinCodePostSubscribeStatusResponseCallback(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: ShowPinCodePostSubscribeStatusOperator
) : Function2<List<String>, NcJSONObject, Unit> {
  override fun invoke(validValues: List<String>, responseJson: NcJSONObject) {
    // Throws if validValues is empty.
    presenter.subscriptionId = validValues[0]
    presenter.perform(operator.nextOperator)
  }
}
