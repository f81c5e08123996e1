/*
 * Builds a full-screen confirmation dialog from a layout found by resource name, styles its
 * background, texts and two buttons, and wires both buttons to dismiss it. The confirm button runs
 * the optional listener first and then dismisses, so the caller's action runs while the dialog is
 * still showing; the cancel button dismisses without calling anything.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Activity
import android.content.Context
import android.view.ViewGroup.LayoutParams
import com.sybenex.android.mop.BaseNcDialog
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

/**
 * Full-screen question whether to stop the account merge. Confirm runs the callback and closes;
 * cancel only closes.
 */
internal class ShowPinCodeForAccountMergingCancelConfirmAlertDialog(
    val activity: Activity,
    context: Context,
    private val confirmBtnClickListener: (() -> Unit)? = null
) : BaseNcDialog(context) {

    init {
        // Kotlin runs this after BaseNcDialog's constructor, so the window is stretched to the
        // full screen after setupUi has already set the content.
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    // Runs from BaseNcDialog's constructor, before confirmBtnClickListener is set, so the
    // listener is read only when the button is clicked.
    override fun setupUi() {
        // The layout and every id below are looked up by name at run time, so a resource that is
        // renamed must be renamed here too.
        val contentView = ResourceUtils.getLayoutInflater(context, "ncmop_view_show_pin_code_for_account_merging_cancel_confirm_dialog", null)

        // findViewById gives null for a view the layout lacks, and ?. then skips styling that view
        // instead of failing.
        contentView.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(context, "ll_show_pin_code_cancel_dialog_bg"))
            ?.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP)
        contentView.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "tv_show_pin_code_cancel_dialog_title"))
            ?.applyTextType(NcTextView.TextType.TITLE)
        contentView.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "tv_show_pin_code_cancel_dialog_contents"))
            ?.applyTextType(NcTextView.TextType.CONTENT)

        contentView.findViewById<NcButton>(ResourceUtils.getIdResId(context, "btn_show_pin_code_cancel_dialog_cancel"))?.also { button ->
            button.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
            button.setOnClickListener { dismiss() }
        }
        contentView.findViewById<NcButton>(ResourceUtils.getIdResId(context, "btn_show_pin_code_cancel_dialog_confirm"))?.also { button ->
            button.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
            button.setOnClickListener {
                // With no listener the confirm button acts like cancel and only closes the dialog.
                confirmBtnClickListener?.invoke()
                dismiss()
            }
        }

        setContentView(contentView)
    }
}
