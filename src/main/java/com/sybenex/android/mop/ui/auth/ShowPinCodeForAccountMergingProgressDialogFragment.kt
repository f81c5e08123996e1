/*
 * Shows a blocking progress dialog while an account merge by PIN code is pending. Building the
 * view starts a timer that sends CheckPinCodeMergeCompleted to the handler given through
 * setOnEventHandler, once at once and then every second, so the caller polls for completion
 * through that handler. The back key is swallowed; the cancel button opens a confirmation dialog,
 * and on confirm it marks the finish as intended, sends CancelBtnClicked and dismisses. On destroy
 * the timer stops, and unless isIntendedFinished was set (by cancel or by setIsIntendedFinished),
 * ShowPinCodeForAccountMergingActivity is opened. A caller closing the dialog after a successful
 * merge must therefore set the flag first.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.BaseNcDialogFragment
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils
import java.util.Timer
import java.util.TimerTask

internal class ShowPinCodeForAccountMergingProgressDialogFragment: BaseNcDialogFragment() {

    companion object {
        const val DIALOG_FRAGMENT_SHOW_PIN_CODE_FOR_ACCOUNT_MERGING_PROGRESS = "dialog_fragment_show_pin_code_for_account_merging_progress"
        fun newInstance(): ShowPinCodeForAccountMergingProgressDialogFragment {
            return ShowPinCodeForAccountMergingProgressDialogFragment()
        }

        sealed class ShowPinCodeForAccountMergingProgressEvent {
            object CheckPinCodeMergeCompleted: ShowPinCodeForAccountMergingProgressEvent()
            object CancelBtnClicked: ShowPinCodeForAccountMergingProgressEvent()
        }
    }

    /**
     * The timer calls this handler on the java.util.Timer background thread, not the main thread,
     * so the handler must switch threads before it touches the UI.
     */
    private var onEventHandler: ((ShowPinCodeForAccountMergingProgressEvent) -> Unit)? = null
    /**
     * This flag is read and then cleared in onDestroy, so each destroy uses it up.
     */
    private var isIntendedFinished = false

    private var rootLayout: NcLinearLayout? = null
    private var timer: Timer? = null
    private var task: TimerTask? = null

    fun setOnEventHandler(handler: (ShowPinCodeForAccountMergingProgressEvent) -> Unit) {
        onEventHandler = handler
    }

    fun setIsIntendedFinished(isIntendedFinished: Boolean) {
        this.isIntendedFinished = isIntendedFinished
    }

    //region Util
    private fun startTimer() {
        // Stopping any earlier timer first means a repeated call leaves only one polling timer
        // running.
        stopAndResetTimer()
        timer = Timer()
        task = object: TimerTask() {
            override fun run() {
                onEventHandler?.invoke(ShowPinCodeForAccountMergingProgressEvent.CheckPinCodeMergeCompleted)
            }
        }
        // A delay of 0 and a period of 1000 ms give checks at about 0, 1000 and 2000 ms, and so
        // on. At a fixed rate, runs that start late are made up in quick succession.
        timer?.scheduleAtFixedRate(task, 0, 1000)
    }

    private fun stopAndResetTimer() {
        // Cancelling and nulling both fields makes repeated calls harmless; when nothing is
        // running, this does nothing.
        task?.cancel()
        timer?.cancel()
        timer = null
        task = null
    }
    //endregion

    //region Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        AuthManagerNew.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)

        dialog.setContentView(getSettingView())
        // Returning true for KEYCODE_BACK consumes both the down and up events, so back can never
        // dismiss the dialog; other keys return false and keep their default handling.
        dialog.setOnKeyListener { _, keyCode, _ ->
            // 백버튼 좌시.
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the timer would keep sending events to the handler after the fragment is
        // gone.
        stopAndResetTimer()

        if(!isIntendedFinished) {
            ShowPinCodeForAccountMergingActivity.open(activity)
        }

        isIntendedFinished = false
    }
    //endregion


    //region UI
    private fun getSettingView(): View {
        val rootView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_show_pin_code_for_account_merging_progress", null)

        // Unlike the other lookups, this one is not null-safe: the ID must exist in the layout and
        // refer to an NcLinearLayout, or building the view throws.
        val rootLayout = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ll_show_pin_code_complete_progress_root")) as NcLinearLayout

        rootLayout.let {
            with(it) {
                findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_title"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide1"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_cancel"))?.also { button ->
                    button.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
                    button.setOnClickListener {
                        // The flag is set before dismiss so that onDestroy does not reopen the
                        // activity; the handler hears about the cancel before the dialog closes.
                        ShowPinCodeForAccountMergingCancelConfirmAlertDialog(activity, activity) {
                            isIntendedFinished = true
                            onEventHandler?.invoke(ShowPinCodeForAccountMergingProgressEvent.CancelBtnClicked)
                            dismiss()
                        }.also { confirmDialog ->
                            if(!confirmDialog.isShowing) confirmDialog.show()
                        }
                    }
                }
            }
        }

        this.rootLayout = rootLayout
        // Polling starts when the content is built in onCreateDialog, not when the dialog first
        // appears on screen.
        startTimer()

        return rootView
    }
    //endregion
}
