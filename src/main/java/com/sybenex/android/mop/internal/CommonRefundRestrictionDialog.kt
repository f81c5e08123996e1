/*
 * Shows a refund restriction notice with a single button that only dismisses it, plus a tappable
 * customer-service link. setupUi inflates the layout, styles the button to take both bottom
 * corners, turns the whole link string into one clickable, colored span and then sets the content.
 * Tapping the link builds the contact URL from the environment, adds customer-service parameters
 * when the global service is on, and opens it in a web view through the platform SDK.
 */
package com.sybenex.android.mop.internal

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.sybenex.android.mop.BaseNcDialog
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.PlatformSdkManager
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.ResourceUtils
import com.sybenex.android.mop.utils.UriBuilder

class CommonRefundRestrictionDialog(context: Context?) : BaseNcDialog(context) {
    companion object {
        private const val TAG = "CommonRefundRestrictionDialog"
        fun build(context: Context?): CommonRefundRestrictionDialog {
            return CommonRefundRestrictionDialog(context)
        }
    }

    override fun setupUi() {
        init()
        val contentView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_refund_restriction", null)

        val button = contentView.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_refund_restriction"))
        button.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM)
        // This dialog records no choice; the button just closes it.
        button.setOnClickListener {
            dismiss()
        }

        val refundRestrictionLink = contentView.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_refund_restriction_link"))
        val spannableString = SpannableString.valueOf(ResourceUtils.getString(mContext, "ncmop_refund_cs_link"))
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val refundContactUrl = NcEnvironment.get().refundContactUrl
                // When no contact URL is configured, a tap on the link does nothing.
                if (TextUtils.isEmpty(refundContactUrl)) {
                    return
                }

                val builder = UriBuilder.create()
                        .path(refundContactUrl)

                // The extra customer-service parameters are added only when the global service
                // flag is on.
                if (NcEnvironment.get().isEnableGlobalService) {
                    val map = PlatformSdkManager.get().webExtraParamsForCustomerService
                    builder.param(map)
                }

                val url = builder.toString()

                // Only an Activity context is passed to openWebView; any other Context, or null,
                // leaves the tap without effect.
                val activity = mContext as? Activity
                activity?.let {
                    NcPlatformSdk.openWebView(it
                            , url
                            , NcEnvironment.get().isRefundContactUrlSsoEnabled
                            , false, {
                        // The completion result is logged only when it is non-null.
                        if (it != null) {
                            LogUtils.d(TAG, "openWebView Completed: ${it.data}")
                        }
                    }
                            , null)
                }
            }
        }, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Both spans cover indices 0 to length, so every character is clickable and drawn in the
        // point color.
        spannableString.setSpan(ForegroundColorSpan(NcStyle.get().getTextPointColor()), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        refundRestrictionLink.text = spannableString

        val textMovementMethod = refundRestrictionLink.movementMethod
        // Without a LinkMovementMethod the ClickableSpan would not receive taps; an existing one
        // is kept.
        if (textMovementMethod == null || textMovementMethod !is LinkMovementMethod) {
            refundRestrictionLink.movementMethod = LinkMovementMethod.getInstance()
        }

        setContentView(contentView)
    }

    /**
     * It has no steps, but setupUi still calls it first.
     */
    private fun init() {
    }
}
