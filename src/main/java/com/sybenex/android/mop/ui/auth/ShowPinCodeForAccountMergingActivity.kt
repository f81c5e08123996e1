/*
 * Renders whatever the static presenter describes, and reports button presses and the end of the
 * countdown back to it. The presenter drives the screen through the PinCodeView methods. The shown
 * PIN is counted down by a self-reposting runnable on a main-thread Handler, one tick per second,
 * and at zero the presenter is asked for a new PIN. close stops the countdown, dismisses the
 * progress dialog and finishes. onDestroy detaches the screen from the presenter only if no newer
 * screen has taken its place.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingProgressDialogFragment.Companion.ShowPinCodeForAccountMergingProgressEvent
import com.sybenex.android.mop.ui.auth.presenter.ShowPinCodeForAccountMergingPresenter
import com.sybenex.android.mop.ui.auth.presenter.ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction
import com.sybenex.android.mop.utils.ResourceUtils

/**
 * Screen of the account-merge PIN flow: shows the PIN with its countdown (the PIN is renewed when
 * it runs out) or takes the PIN typed by the user. It shows the state of the presenter held here,
 * so a reopened screen continues the same flow.
 */
class ShowPinCodeForAccountMergingActivity : Activity(), ShowPinCodeForAccountMergingPresenter.PinCodeView {

    companion object {
        /** The flow on screen; the presenter clears it when the flow ends. */
        @JvmStatic
        var presenter: ShowPinCodeForAccountMergingPresenter? = null

        @JvmStatic
        fun open(activity: Activity?) {
            // Does nothing when there is no calling activity or no flow to show.
            if (activity == null || presenter == null) return
            activity.startActivity(Intent(activity, ShowPinCodeForAccountMergingActivity::class.java))
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var remainingSeconds = 0
    private var progressFragment: ShowPinCodeForAccountMergingProgressDialogFragment? = null

    private lateinit var pinLayout: View
    private lateinit var inputLayout: View
    private lateinit var titleView: NcTextView
    private lateinit var pinView: NcTextView
    private lateinit var timeLimitView: NcTextView
    private lateinit var pinInput: EditText

    /**
     * Example: a limit of 3 shows 3, then 2 and 1 a second apart. After the third second 0 is
     * shown and refreshPinCode is called, and the chain stops there until showPinCode starts it
     * again.
     */
    private val countdown = object : Runnable {
        override fun run() {
            remainingSeconds--
            showRemainingTime()
            if (remainingSeconds > 0) {
                handler.postDelayed(this, 1000)
            } else {
                presenter?.refreshPinCode()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val current = presenter
        // With no flow held there is nothing to show, so the screen closes before inflating
        // anything.
        if (current == null) {
            finish()
            return
        }

        // Language and resources are set up before getSettingView, which looks up the layout, ids
        // and strings by name through ResourceUtils.
        AuthManagerNew.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(this)
        setContentView(getSettingView())

        current.view = this
        // ShowPinCodeRefresh is shown like ShowPinCode, from the presenter's current PIN and
        // limit. None leaves the layout as inflated.
        when (current.pinCodeAction) {
            PinCodeAction.ShowPinCode, PinCodeAction.ShowPinCodeRefresh -> showPinCode(current.pinCodeNum, current.pinCodeTimerLimitSeconds)
            PinCodeAction.ShowPinCodeInput -> showPinCodeInput()
            PinCodeAction.None -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not tick on a destroyed screen.
        handler.removeCallbacks(countdown)
        // A reopened screen may already have attached itself in its own onCreate. The identity
        // check keeps this older screen's destroy from detaching the new one.
        if (presenter?.view === this) presenter?.view = null
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back does not close the screen; it asks the user to confirm cancelling the flow.
        showCancelConfirm()
    }

    private fun getSettingView(): View {
        val rootView = ResourceUtils.getLayoutInflater(this, "ncmop_activity_show_pin_code_for_account_merging", null)
        rootView.findViewById<NcLinearLayout>(id("ll_show_pin_code_root")).applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)

        titleView = rootView.findViewById(id("tv_show_pin_code_title"))
        titleView.applyTextType(NcTextView.TextType.TITLE)
        pinLayout = rootView.findViewById(id("ll_show_pin_code_pin"))
        pinView = rootView.findViewById(id("tv_show_pin_code_pin"))
        pinView.applyTextType(NcTextView.TextType.TITLE)
        timeLimitView = rootView.findViewById(id("tv_show_pin_code_time_limit"))
        timeLimitView.applyTextType(NcTextView.TextType.CONTENT)
        inputLayout = rootView.findViewById(id("ll_show_pin_code_input"))
        pinInput = rootView.findViewById(id("et_show_pin_code_input"))

        // Next only opens the waiting dialog; the merge check runs from that dialog's ticks.
        button(rootView, "btn_show_pin_code_next", NcButton.ButtonType.CONFIRM) { showProgress() }
        button(rootView, "btn_show_pin_code_input_confirm", NcButton.ButtonType.CONFIRM) {
            presenter?.inputPinCode(pinInput.text.toString())
        }
        button(rootView, "btn_show_pin_code_guide", NcButton.ButtonType.CANCEL) {
            ShowPinCodeForAccountMergingGuideDialogFragment.newInstance().show(fragmentManager,
                ShowPinCodeForAccountMergingGuideDialogFragment.DIALOG_FRAGMENT_SHOW_PIN_CODE_FOR_ACCOUNT_MERGING_GUIDE)
        }
        button(rootView, "btn_show_pin_code_cancel", NcButton.ButtonType.CANCEL) { showCancelConfirm() }
        return rootView
    }

    /**
     * Ids are resolved by name at run time, so a missing name shows up only when the layout is
     * used.
     */
    private fun id(name: String) = ResourceUtils.getIdResId(this, name)

    private fun button(rootView: View, name: String, type: NcButton.ButtonType, onClick: () -> Unit) {
        rootView.findViewById<NcButton>(id(name)).also {
            it.applyButtonType(type, NcButton.RadiusType.FULL)
            it.setOnClickListener { onClick() }
        }
    }

    private fun showRemainingTime() {
        // The format string receives the seconds left as its argument.
        timeLimitView.text = ResourceUtils.getString(this, "ncmop_pin_code_merge_time_limit", remainingSeconds)
    }

    private fun showCancelConfirm() {
        // presenter.cancel runs only when the user confirms in the dialog.
        ShowPinCodeForAccountMergingCancelConfirmAlertDialog(this, this) { presenter?.cancel() }.show()
    }

    /**
     * Waits for the other device: the progress screen asks every second whether the merge is done.
     */
    private fun showProgress() {
        val fragment = ShowPinCodeForAccountMergingProgressDialogFragment.newInstance()
        fragment.setOnEventHandler { event ->
            // Ticks come from a timer thread; the presenter runs on the main thread.
            handler.post {
                when (event) {
                    ShowPinCodeForAccountMergingProgressEvent.CheckPinCodeMergeCompleted -> presenter?.checkMergeCompleted()
                    ShowPinCodeForAccountMergingProgressEvent.CancelBtnClicked -> presenter?.cancel()
                }
            }
        }
        // Only the latest dialog is kept here, and close dismisses that one.
        progressFragment = fragment
        fragment.show(fragmentManager, ShowPinCodeForAccountMergingProgressDialogFragment.DIALOG_FRAGMENT_SHOW_PIN_CODE_FOR_ACCOUNT_MERGING_PROGRESS)
    }

    override fun showPinCode(pin: String?, limitSec: Int) {
        titleView.text = ResourceUtils.getString(this, "ncmop_pin_code_merge_show_title")
        inputLayout.visibility = View.GONE
        pinLayout.visibility = View.VISIBLE
        pinView.text = pin
        remainingSeconds = limitSec
        showRemainingTime()
        // Removing any pending tick first keeps a single countdown running, so after a refresh the
        // time still falls by one second per second.
        handler.removeCallbacks(countdown)
        handler.postDelayed(countdown, 1000)
    }

    override fun showPinCodeRefresh(pin: String, limitSec: Int) {
        showPinCode(pin, limitSec)
    }

    override fun showPinCodeInput() {
        titleView.text = ResourceUtils.getString(this, "ncmop_pin_code_merge_input_title")
        pinLayout.visibility = View.GONE
        inputLayout.visibility = View.VISIBLE
    }

    override fun showPinCodeInputErrorDialog() {
        ShowPinCodeForAccountMergingErrorAlertDialog.build(this, this).show()
    }

    override fun close() {
        handler.removeCallbacks(countdown)
        progressFragment?.let {
            it.setIsIntendedFinished(true)
            // dismissAllowingStateLoss still works after the activity has saved its state, where
            // dismiss would throw.
            it.dismissAllowingStateLoss()
        }
        progressFragment = null
        finish()
    }
}
