/*
 * Handles the reply to the PIN submission. A ticket value goes on to the next operator, one error
 * code reopens PIN input, and any other error closes the flow.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import org.json.JSONObject

class PostCdstPresentRequestListener(private val presenter: ShowPinCodeForAccountMergingPresenter, private val operator: PostCdstPresentOperator) : BaseHttpRequest.Listener {
    override fun onError(response: HttpResponse) {
        val error: JSONObject? = response.error
        // With no error object the code is -1, so the reply takes the dismiss branch.
        val errorCode = error?.optInt("error") ?: -1
        // A wrong PIN code lets the user enter it again instead of closing
        if (errorCode == 75718) {
            presenter.view?.showPinCodeInputErrorDialog()
            // Setting the action back to ShowPinCodeInput keeps the flow open for another attempt.
            presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCodeInput
        } else {
            presenter.dismissAndCallBackError(response)
        }
    }

    override fun onResponse(response: HttpResponse) {
        // The ticket becomes the next operator's first data item.
        presenter.toPinCodeResponse(response, arrayOf("ticket")) { (ticketSequence), _ ->
            presenter.perform(operator.nextOperator, ticketSequence)
        }
    }
}
