/*
 * Takes the first value as the current merge session and marks the presenter's pin-code action as
 * pin input before asking the view to show it.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject

internal class ShowPinCodeInputPostMergeStartResponseCallback(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : Function2<List<String>, NcJSONObject, Unit> {
  override fun invoke(validValues: List<String>, responseJson: NcJSONObject) {
    presenter.currentMergeSession = validValues[0]

    presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCodeInput
    // Nothing is shown when the view is null.
    presenter.view?.showPinCodeInput()
  }
}
