/*
 * Switches the action to ShowPinCodeRefresh and shows the pin code and its time limit on the view,
 * if one is set.
 */
package com.sybenex.android.mop.ui.auth.presenter

internal class ShowPinCodeRefreshCallback(private val presenter: ShowPinCodeForAccountMergingPresenter) : Function0<Unit> {
  override fun invoke() {
    presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCodeRefresh
    // pinCodeNum must already be set, or the !! throws.
    presenter.view?.showPinCodeRefresh(presenter.pinCodeNum!!, presenter.pinCodeTimerLimitSeconds)
  }
}
