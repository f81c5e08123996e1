/*
 * Copies a pin code and time limit onto the presenter and fires the success listener, or reports
 * an error when the two-channel session string is empty.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject

internal class PostCdstPinCodeResponseCallback(
    private val twoChannelAuthSession: String,
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val postCdstSuccessListener: () -> Unit,
    private val response: HttpResponse
) : Function2<List<String>, NcJSONObject, Unit> {
  override fun invoke(validValues: List<String>, responseJson: NcJSONObject) {
    // Expects at least two values, pin code first and time limit second; a shorter list throws
    // IndexOutOfBoundsException.
    val pinCode = validValues[0]
    val timeLimit = validValues[1]

    if (twoChannelAuthSession.isNotEmpty()) {
      presenter.pinCodeNum = pinCode
      presenter.pinCodeTimerLimitSeconds = timeLimit.toIntOrNull() ?: 0
      postCdstSuccessListener()
    } else {
      presenter.dismissAndCallBackError(response)
    }
  }
}
