/*
 * A non-cancelable, full-screen dialog fragment that asks the user to accept or decline a policy.
 * newInstance stores the policy type and URL as arguments, and onCreateDialog restores them before
 * it sets the language and resources and builds the view. Either button stores the GDPR consent
 * mode in preferences, fires the POLICY_CONSENT_CALLBACK internal callback with the chosen status,
 * and then dismisses the dialog. The underlined "see details" text opens the policy URL in the SDK
 * web view. A configuration change re-applies the language and rebuilds the content view.
 */
package com.sybenex.android.mop

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.os.bundleOf
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

internal class ShowPolicyConsentFragment : BaseNcDialogFragment() {

    private val TAG = ShowPolicyConsentFragment::class.java.simpleName

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_URL = "url"

        /**
         * The enum type goes into the bundle as a Serializable, which is why onCreateDialog reads
         * it back with getSerializable.
         */
        fun newInstance(type: NcPolicyType, url: String): ShowPolicyConsentFragment {
            return ShowPolicyConsentFragment().apply {
                arguments = bundleOf(
                    KEY_TYPE to type,
                    KEY_URL to url,
                )
            }
        }
    }

    /**
     * Both lateinit fields are assigned in onCreateDialog. The "see details" click handler reads
     * policyUrl, so that handler may only run after onCreateDialog.
     */
    private lateinit var policyType: NcPolicyType
    private lateinit var policyUrl: String

    /**
     * Any value other than STATUS_CONSENT is saved as NO. Preferences are written before the
     * callback fires, so code running inside the callback sees the stored mode.
     */
    private fun clickBtn(consent: Int) {
        NcPreference.putGdprConsentMode(if (consent == NcPolicyStatus.STATUS_CONSENT) NcPolicyConsentValue.YES.status else NcPolicyConsentValue.NO.status)
        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.POLICY_CONSENT_CALLBACK, true, consent)
    }

    /**
     * Inflates the layout by resource name on every call, so a rebuilt view picks up the resources
     * set just before. Optional views are styled only if found, through the ?.apply calls.
     */
    private fun getSettingView(): View {
        val view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_show_policy_consent", null)

        val layout = view.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_policy_consent")).apply {
            applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)
        }
        layout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_policy_consent_title"))?.apply {
            applyTextType(NcTextView.TextType.TITLE)
        }
        layout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_policy_consent_subtitle"))?.apply {
            applyTextType(NcTextView.TextType.TITLE)
        }
        layout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_policy_consent_description"))?.apply {
            applyTextType(NcTextView.TextType.CONTENT)
        }
        layout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_policy_consent_see_details"))?.apply {
            applyTextType(NcTextView.TextType.POINT)
            val text = ResourceUtils.getString(mContext, "ncmop_policy_consent_see_details")
            // The builder starts empty, so start is 0 and the underline covers the whole text. For
            // example, a 12-character string gets a span from 0 to 12.
            val spanStr = SpannableStringBuilder().also {
                // add underline
                UnderlineSpan().let { underlineSpan ->
                    val start = it.length
                    it.append(text)
                    it.setSpan(underlineSpan, start, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            setText(SpannedString(spanStr))
            setOnClickListener {
                // mContext is cast to Activity here, so the fragment must be hosted with an
                // Activity context for this click to work.
                NcPlatformSdk.openWebView(mContext as Activity, policyUrl, false, false, null, null)
            }
        }
        layout.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_not_consent"))?.apply {
            applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
            setOnClickListener {
                // The choice is recorded and the callback fired before dismiss(), so the result is
                // delivered even as the dialog closes.
                clickBtn(NcPolicyStatus.STATUS_NOT_CONSENT)
                dismiss()
            }
        }
        layout.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_consent"))?.apply {
            applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
            setOnClickListener {
                clickBtn(NcPolicyStatus.STATUS_CONSENT)
                dismiss()
            }
        }

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Sets the language code to its current value and reloads resources, so the rebuilt view
        // uses strings that match the new configuration.
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)

        // Replaces the whole content view with a freshly inflated one, so any state held by the
        // old view is lost.
        dialog?.setContentView(getSettingView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        AuthManagerNew.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)
        // With back press and outside taps disabled, only the two buttons close the dialog and
        // report a choice.
        setCancelable(false)

        // A missing or wrong-type type argument falls back to UNKNOWN. A missing URL leaves
        // policyUrl as an empty string rather than leaving the lateinit unset.
        policyType = arguments?.getSerializable(KEY_TYPE) as? NcPolicyType ?: NcPolicyType.UNKNOWN
        policyUrl = arguments?.getString(KEY_URL) ?: ""

        // The arguments are read before the view is built, so the click handler always finds
        // policyUrl initialized.
        dialog.setContentView(getSettingView())

        return dialog
    }
}
