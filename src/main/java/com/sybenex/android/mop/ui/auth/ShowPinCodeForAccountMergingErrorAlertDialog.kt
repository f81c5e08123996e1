/*
 * Shows a full-screen alert for a failed account merge. setupUi inflates a layout by name, then
 * styles the background, title, body text and confirm button that it finds inside by resource
 * name, and sets the inflated view as the content. Pressing confirm runs the optional callback
 * first and then dismisses, so the callback still sees the dialog open. The callback can only be
 * given through the constructor, so dialogs made by build just dismiss on confirm.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Activity
import android.content.Context
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import com.sybenex.android.mop.BaseNcDialog
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

internal class ShowPinCodeForAccountMergingErrorAlertDialog (
    val activity: Activity,
    context: Context,
    private var confirmBtnClickListener: (() -> Unit)? = null
): BaseNcDialog(context) {

    companion object {
        fun build(activity: Activity, context: Context): ShowPinCodeForAccountMergingErrorAlertDialog {
            return ShowPinCodeForAccountMergingErrorAlertDialog (activity, context)
        }
    }

    init {
        // Stretching the window to the parent's size in both directions at construction makes the
        // dialog cover the screen instead of taking the default dialog size.
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun setupUi() {
        // Layout and view IDs are looked up by string name at runtime, so these strings must match
        // the resource names exactly.
        val contentView = ResourceUtils.getLayoutInflater(context, "ncmop_view_show_pin_code_for_account_merging_error_dialog", null)

        val rootLayout = contentView.findViewById<LinearLayout>(ResourceUtils.getIdResId(context, "ll_show_pin_code_error_dialog_root"))

        // Every lookup here is null-safe: if the root or any named child is missing, its styling
        // is skipped without error, and the inflated view is still set as content below.
        rootLayout?.also {

            it.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(it.context, "ll_show_pin_code_error_dialog_bg"))?.also { layout ->
                layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP)
            }

            it.findViewById<NcTextView>(ResourceUtils.getIdResId(it.context, "tv_show_pin_code_error_dialog_title"))?.also { textView ->
                textView.applyTextType(NcTextView.TextType.TITLE)
            }

            it.findViewById<NcTextView>(ResourceUtils.getIdResId(it.context, "tv_show_pin_code_error_dialog_contents"))?.also { textView ->
                textView.applyTextType(NcTextView.TextType.CONTENT)
            }

            it.findViewById<NcButton>(ResourceUtils.getIdResId(it.context, "btn_show_pin_code_error_dialog_confirm"))?.also { button ->
                button.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
                button.setOnClickListener {
                    confirmBtnClickListener?.invoke()
                    dismiss()
                }
            }
        }

        setContentView(contentView)
    }

}
