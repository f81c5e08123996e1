/*
 * Shows a full-screen, read-only guide to merging an account with a PIN code. onCreateDialog first
 * passes the platform language code to AuthManagerNew and points ResourceUtils at the fragment
 * context, then builds the content through getSettingView, so the by-name lookups there run after
 * that setup. getSettingView inflates a layout by name and styles a title and four step boxes,
 * each with its own title and body text. It also wires a back button that only dismisses the
 * fragment. Beyond what BaseNcDialogFragment provides, the fragment keeps no state, and
 * newInstance takes no arguments.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.BaseNcDialogFragment
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

internal class ShowPinCodeForAccountMergingGuideDialogFragment: BaseNcDialogFragment() {

    companion object {
        /**
         * A string key for this dialog; nothing in this class reads it.
         */
        const val DIALOG_FRAGMENT_SHOW_PIN_CODE_FOR_ACCOUNT_MERGING_GUIDE = "dialog_fragment_show_pin_code_for_account_merging_guide"

        fun newInstance(): ShowPinCodeForAccountMergingGuideDialogFragment {
            return ShowPinCodeForAccountMergingGuideDialogFragment()
        }
    }

    /**
     * Only delegates to the base class; it adds no setup of its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // These two calls must come before getSettingView, because the view is built from
        // resources resolved through the context set here.
        AuthManagerNew.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)

        dialog.setContentView(getSettingView())
        return dialog
    }

    private fun getSettingView(): View {
        val rootView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_show_pin_code_for_account_merging_guide", null)

        // All styling depends on finding ll_account_merging_guide; if it is absent, the unstyled
        // inflated view is still returned.
        rootView.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_account_merging_guide"))?.let {
            it.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)

            // Every lookup below is called on `it`, the guide root, so each search covers only
            // that root's subtree.
            with (it) {
                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_title"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                // All four steps follow the same pattern: the container is styled as BOX, the step
                // title as TITLE and the body as CONTENT. Adding a fifth step means adding
                // matching IDs to the layout and three more lookups here.
                it.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_step_1"))?.also { layout ->
                    layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_1_title"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_1_contents"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.CONTENT)
                }

                it.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_step_2"))?.also { layout ->
                    layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_2_title"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_2_contents"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.CONTENT)
                }

                it.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_step_3"))?.also { layout ->
                    layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_3_title"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_3_contents"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.CONTENT)
                }

                it.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_step_4"))?.also { layout ->
                    layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_4_title"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.TITLE)
                }

                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_step_4_contents"))?.also { textView ->
                    textView.applyTextType(NcTextView.TextType.CONTENT)
                }

                // btn_prev is the only interactive control; it closes the guide through dismiss
                // and gives no result or callback to the caller.
                it.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_prev"))?.also { button ->
                    button.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
                    button.setOnClickListener {
                        dismiss()
                    }
                }

            }
        }

        // The whole inflated view is returned, not just the guide root, so any views outside
        // ll_account_merging_guide are shown too.
        return rootView
    }
}
