/*
 * Starts the CDST flow by posting the given options with the current auth session; the listener
 * carries this operator so a successful reply can continue with nextOperator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator

internal class ShowPinCodePostCdstStartOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val options: Map<String, Any>
) : Operator() {

  override fun perform(vararg data : Any) {
    // No request goes out when the session check fails.
    if (!presenter.sessionCheckWithAction()) {
      return
    }

    val request = AuthRequest.postCdstStart(options,
        AuthManagerNew.getSession(),
        ShowPinCodePostCdstStartListener(presenter, this))

    request.execute(presenter.meta)
  }
}
