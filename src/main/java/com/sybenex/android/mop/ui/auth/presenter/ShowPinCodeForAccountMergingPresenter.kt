/*
 * Each start method links Operator steps into a chain and runs the first one; a step sends its
 * request and, when its listener succeeds, calls perform with the step after it and the values it
 * read, as LoginPinCodePostLoginSessionsListener does. Values that later steps need, such as the
 * merge session, the subscription id and the two-channel session, are read here from the public
 * fields, which earlier steps fill. Every way out, whether success, error or cancel, goes through
 * dismissAndCallBackResult, which clears the activity's static presenter slot, closes the view and
 * answers the callback at most once. After that the polling ticks stop.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingActivity
import com.sybenex.android.mop.utils.NcResultBuilder

/**
 * Drives one account-merge flow: builds its chain of operators, keeps the values the steps hand
 * on, tells the view what to show, and answers the callback once when the flow ends.
 *
 * Server fields read here (besides those the operators read): "pin_code" and "time_limit"
 * (seconds) of cdst/pin_code, "status" of the merge subscription ("completed" ends the wait),
 * "obligations" (array) of the merge obligations.
 */
class ShowPinCodeForAccountMergingPresenter(
    val meta: MetaData,
    val options: Map<String, Any>?,
    private var callback: NcCallback?,
    val pinCodeInputCompletedListener: (String?, String, String, String) -> Unit = { _, _, _, _ -> }
) {

    companion object {
        enum class PinCodeAction { None, ShowPinCode, ShowPinCodeInput, ShowPinCodeRefresh }
    }

    /**
     * What the screen shows; ShowPinCodeForAccountMergingActivity implements it.
     */
    interface PinCodeView {
        fun showPinCode(pin: String?, limitSec: Int)
        fun showPinCodeRefresh(pin: String, limitSec: Int)
        fun showPinCodeInput()
        fun showPinCodeInputErrorDialog()
        fun close()
    }

    // Set by the screen and cleared when the flow ends, so a second ending does not close the
    // screen again.
    var view: PinCodeView? = null
    var pinCodeAction = PinCodeAction.None

    var currentMergeSession: String? = null
    var subscriptionId: String? = null
    var twoChannelAuthSession: String? = null
    var pinCodeNum: String? = null
    var pinCodeTimerLimitSeconds = 0
    var userASession = ""
    var userASecretSession = ""
    var userAUserId = ""

    /** True while a merge-completion poll waits for its answer, so ticks do not pile up. */
    private var polling = false

    /**
     * The device that shows the PIN: check the merge condition ("target"), subscribe to the merge
     * status, start the two-channel auth, then get a PIN for it.
     */
    fun startShowPinCode() {
        // The steps run in the order written; each hands its values on by calling perform with its
        // nextOperator.
        val first = ShowPinCodeCheckMergeConditionOperator(this)
        first.setNextOperator(ShowPinCodePostSubscribeStatusOperator(this))
            .setNextOperator(ShowPinCodePostCdstStartOperator(this, options ?: emptyMap()))
            .setNextOperator(object : Operator() {
                // Ignores the data handed to it: postCdstPinCode reads twoChannelAuthSession,
                // which the earlier steps must have stored, or the flow ends with UNKNOWN.
                override fun perform(vararg data: Any?) {
                    postCdstPinCode(ShowPinCodePostCdstPinCodeCallback(this@ShowPinCodeForAccountMergingPresenter))
                }
            })
        perform(first)
    }

    /**
     * The device that types the PIN: check the merge condition ("source") and start the merge; the
     * chain then waits for the PIN (inputPinCode).
     */
    fun startShowPinCodeInput() {
        val first = ShowPinCodeInputCheckMergeConditionOperator(this)
        first.setNextOperator(object : Operator() {
            override fun perform(vararg data: Any?) {
                // Every request step checks the SDK session first; without one the flow has
                // already ended with INVALID_SESSION.
                if (!sessionCheckWithAction()) return
                AuthRequest.postMergeStart(AuthManagerNew.getSession(), ShowPinCodeInputPostMergeStartListener(this@ShowPinCodeForAccountMergingPresenter)).execute(meta)
            }
        })
        perform(first)
    }

    /**
     * Presents the typed PIN, logs in as the account that showed it (user A), ends the merge on
     * its side and ends with the obligations of the merge.
     */
    fun inputPinCode(pin: String?) {
        val first = PostCdstPresentOperator(this, pin)
        first.setNextOperator(PostCdstFinishOperator(this))
            .setNextOperator(LoginPinCodePostLoginSessionsOperator(this))
            .setNextOperator(PostLoginSessionsOperator(this))
            .setNextOperator(LoginPinCodePostMergeEndOperator(this))
            .setNextOperator(object : Operator() {
                override fun perform(vararg data: Any?) {
                    if (!sessionCheckWithAction()) return
                    // currentMergeSession must have been stored by an earlier step; !! throws if
                    // it is still null.
                    AuthRequest.getObligations(AuthManagerNew.getSession(), currentMergeSession!!, GetObligationsRequestListener(this@ShowPinCodeForAccountMergingPresenter)).execute(meta)
                }
            })
        perform(first)
    }

    /**
     * Finishes a merge that inputPinCode prepared: picks the target game account and switches this
     * device to user A.
     */
    fun startMergeAccount(targetGameAccountId: String, mergeSession: String, userAUserId: String, userASession: String, userASecretSession: String) {
        val first = MergeAccountGetAppGroupCodeOperator(this)
        // Unlike the other flows, these values come in as arguments and go straight to the
        // operators instead of being read from the fields.
        first.setNextOperator(MergeAccountPostSelectGameAccountOperator(mergeSession, targetGameAccountId, this))
            .setNextOperator(MergeAccountPostMergeEndOperator(userASession, userAUserId, mergeSession, this))
            .setNextOperator(MergeAccountMergeEndCompletedOperator(userASession, userASecretSession, this))
        perform(first)
    }

    /**
     * Asks for a new PIN when the shown one has run out.
     */
    fun refreshPinCode() {
        // Sends the same request as the last step of startShowPinCode, but with a different
        // follow-up once the new PIN is valid.
        postCdstPinCode(ShowPinCodeRefreshCallback(this))
    }

    /**
     * One tick of the wait for the other device: asks the merge subscription whether the merge is
     * done, and ends the flow when it is.
     */
    fun checkMergeCompleted() {
        val id = subscriptionId
        // A null callback means the flow has ended, polling means a poll is still in flight, and
        // no subscription id means the subscribe step has not run yet; in each case this tick does
        // nothing.
        if (callback == null || polling || id.isNullOrEmpty()) return
        if (!sessionCheckWithAction()) return
        // Set before the request and cleared in both listener paths, so at most one poll is in
        // flight at a time.
        polling = true
        AuthRequest.getMergeSubscription(id, AuthManagerNew.getSession(), object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                polling = false
                // Any other status, or no data, leaves the flow waiting for the next tick.
                if (response.data?.optString("status") == "completed") {
                    dismissAndCallBackResult(NcResultBuilder.buildSuccess(response.data))
                }
            }

            override fun onError(response: HttpResponse) {
                polling = false
                // A failed poll ends the whole flow, not only this tick.
                toPinCodeError(response)
            }
        }).execute(meta)
    }

    fun cancel() {
        dismissAndCallBackResult(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.USER_CANCELED))
    }

    private fun postCdstPinCode(onSuccess: () -> Unit) {
        val session = twoChannelAuthSession
        // Without a two-channel session no PIN can be asked for, so the flow ends with UNKNOWN
        // before any request is sent.
        if (session.isNullOrEmpty()) {
            dismissAndCallBackError()
            return
        }
        if (!sessionCheckWithAction()) return
        AuthRequest.postCdstPinCode(session, AuthManagerNew.getSession(), object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                // Uses the session captured when the request was made, even if the field changes
                // in the meantime.
                toPinCodeResponse(response, arrayOf("pin_code", "time_limit"), PostCdstPinCodeResponseCallback(session, this@ShowPinCodeForAccountMergingPresenter, onSuccess, response))
            }

            override fun onError(response: HttpResponse) {
                toPinCodeError(response)
            }
        }).execute(meta)
    }

    /**
     * A null operator is the end of a chain: nothing runs.
     */
    fun perform(operator: Operator?, vararg data: Any?) {
        // The spread passes data on as the step's own varargs.
        operator?.perform(*data)
    }

    /**
     * Ends the flow with INVALID_SESSION when there is no session.
     */
    fun sessionCheckWithAction(): Boolean {
        if (AuthManagerNew.getSession().isNullOrEmpty()) {
            dismissAndCallBackResult(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_SESSION))
            return false
        }
        return true
    }

    /**
     * Hands the tags' values, in tag order, to onValid; a missing or empty value ends the flow.
     */
    fun toPinCodeResponse(response: HttpResponse, tags: Array<String>, onValid: (List<String>, NcJSONObject) -> Unit) {
        val data = response.data
        // When data is null every value is "" and the flow ends; the data == null test is still
        // needed so that onValid gets a non-null object.
        val values = tags.map { data?.optString(it) ?: "" }
        if (data == null || values.any { it.isEmpty() }) {
            dismissAndCallBackResult(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
            return
        }
        onValid(values, data)
    }

    fun toPinCodeError(response: HttpResponse) {
        dismissAndCallBackResult(NcResultBuilder.buildError(meta.apiDomain, response))
    }

    fun dismissAndCallBackError(response: HttpResponse? = null) {
        if (response != null) {
            toPinCodeError(response)
        } else {
            dismissAndCallBackResult(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.UNKNOWN))
        }
    }

    /**
     * Closes the screen and answers the callback; later results of this flow are dropped.
     */
    fun dismissAndCallBackResult(result: NcResult) {
        // Clears the activity's static slot only while it still points here, so an older flow that
        // ends late cannot drop a newer flow's presenter.
        if (ShowPinCodeForAccountMergingActivity.presenter === this) {
            ShowPinCodeForAccountMergingActivity.presenter = null
        }
        view?.close()
        view = null
        // The callback is cleared before it is called, so a second result, even one raised from
        // inside onCompleted, returns here and is dropped.
        val cb = callback ?: return
        callback = null
        cb.onCompleted(result)
    }

    /**
     * The merge can go on only when the server lists its obligations.
     */
    fun parseObligationsResult(data: NcJSONObject): NcJSONObject? {
        // Only the obligations array is copied; every other field of data is left out of the
        // result.
        val obligations = data.optJSONArray("obligations") ?: return null
        val result = NcJSONObject()
        result.put("obligations", obligations)
        return result
    }

    fun postMergeEnd(userASession: String?, userAUserId: String?, mergeSession: String?, meta: MetaData, listener: BaseHttpRequest.Listener) {
        // Any missing value ends the flow with UNKNOWN and sends no request; the request uses the
        // meta argument, not the property.
        if (userASession.isNullOrEmpty() || userAUserId.isNullOrEmpty() || mergeSession.isNullOrEmpty()) {
            dismissAndCallBackError()
            return
        }
        AuthRequest.postMergeEnd(userASession, userAUserId, mergeSession, listener).execute(meta)
    }
}
