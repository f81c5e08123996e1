/*
 * Marks the action as ShowPinCode and shows the presenter's stored pin code and time limit on the
 * view, if one is set.
 */
package com.sybenex.android.mop.ui.auth.presenter

internal class ShowPinCodePostCdstPinCodeCallback(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : Function0<Unit> {

  override fun invoke() {
    presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCode
    presenter.view?.showPinCode(presenter.pinCodeNum, presenter.pinCodeTimerLimitSeconds)
  }
}
