/*
 * Handles the merge-start reply: errors go to the presenter's error path, and a successful reply
 * is handed to the presenter with the "merge_session" tag and a callback that stores the session
 * and shows pin input.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse

internal class ShowPinCodeInputPostMergeStartListener(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : BaseHttpRequest.Listener {
  override fun onError(response: HttpResponse) {
    presenter.toPinCodeError(response)
  }

  override fun onResponse(response: HttpResponse) {
    val responseTags = arrayOf("merge_session")

    presenter.toPinCodeResponse(response, responseTags, ShowPinCodeInputPostMergeStartResponseCallback(presenter))
  }
}
