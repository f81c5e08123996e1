/*
 * Saves the first value as the two-channel auth session, then performs the operator's next
 * operator and passes that session to it as data.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject

internal class ShowPinCodePostCdstStartResponseCallback(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: ShowPinCodePostCdstStartOperator
) : Function2<List<String>, NcJSONObject, Unit> {
  override fun invoke(validValues: List<String>, responseJson: NcJSONObject) {
    // Throws if validValues is empty.
    presenter.twoChannelAuthSession = validValues[0]
    presenter.perform(operator.nextOperator, presenter.twoChannelAuthSession)
  }
}
