/*
 * Makes user A's session and session secret, both given at construction, the current auth session.
 * It then verifies that session and ends the flow with a success result that has no JSON body.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.NcAuth
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.NcResultBuilder
import com.sybenex.android.mop.internal.Operator

class MergeAccountMergeEndCompletedOperator(private val userASession: String, private val userASecretSession: String,
                                            private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {

    override fun perform(vararg data: Any?) {
        // Both values are stored before the check so that the session check and verifySession act
        // on user A's session.
        AuthManagerNew.putSession(userASession)
        AuthManagerNew.putSessionSecret(userASecretSession)

        if (presenter.sessionCheckWithAction()) {
            NcAuth.verifySession({ _ ->
                presenter.dismissAndCallBackResult(NcResultBuilder.buildSuccess(null as NcJSONObject?))
            }, presenter.meta)
        }
    }

}
