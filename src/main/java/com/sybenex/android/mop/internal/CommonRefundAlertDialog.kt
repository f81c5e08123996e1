/*
 * Shows a refund confirmation dialog that records whether the user accepted, and offers a tappable
 * customer-service link. setupUi resets the result to USER_NO, inflates the layout, wires both
 * buttons to onClick and builds the link text. setDisplayType must come after setupUi, since it
 * reads the lateinit views; it switches between the two-button rebilling question and a
 * single-button market warning. onClick stores USER_YES or USER_NO in result and dismisses, so
 * callers read result once the dialog is gone.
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
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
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

class CommonRefundAlertDialog(context: Context?) : BaseNcDialog(context), View.OnClickListener {

    companion object {
        private const val TAG = "CommonRefundAlertDialog"
        /**
         * These are the values stored in result. USER_NO is also the starting value and the value
         * after setupUi, so a dismissal that never goes through onClick leaves USER_NO.
         */
        const val USER_YES = 0
        const val USER_NO = 1
        /**
         * These values are accepted by setDisplayType; any other value is stored but changes no
         * view.
         */
        const val DISPLAY_TYPE_REBILLING = 1
        const val DISPLAY_TYPE_MARKET_WARNING = 2

        fun build(context: Context?): CommonRefundAlertDialog {
            return CommonRefundAlertDialog(context)
        }
    }

    private lateinit var mRefundRestrictionLink: NcTextView
    private lateinit var mButtonNo: NcButton
    private lateinit var mButtonYes: NcButton
    private lateinit var mViewType1: TextView
    private lateinit var mViewType2: LinearLayout

    private var mResult = USER_NO
    /**
     * Callers can only read it; inside the class, only onClick and init write it.
     */
    var result: Int
        get() = mResult
        private set(result) {

            mResult = result
        }

    override fun onClick(v: View?) {
        // Yes counts only while the No button is shown. In rebilling mode, tapping Yes gives
        // USER_YES and No gives USER_NO. In market-warning mode No is GONE, so even a tap on the
        // Confirm-labelled Yes button yields USER_NO.
        val result = if ((mButtonNo.visibility != View.GONE && v == mButtonYes)) USER_YES else USER_NO
        this.result = result
        dismiss()
    }


    override fun setupUi() {

        // Resetting before the views are built means a reused instance starts again from USER_NO.
        init()

        val contentView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_refund_alert", null)

        val scrollView = contentView.findViewById<ScrollView>(ResourceUtils.getIdResId(mContext, "scroll_view_refund_alert"))
        NcStyle.Utils.applyScrollBarStyle(mContext, scrollView)

        mButtonNo = contentView.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_alert_no"))
        mButtonYes = contentView.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_alert_yes"))

        // Cancel and confirm take the bottom-left and bottom-right corners of the two-button row;
        // setDisplayType restyles Yes when No is hidden.
        mButtonNo.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT)
        mButtonYes.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT)

        // These two views are the alternative bodies that setDisplayType shows one at a time.
        mViewType1 = contentView.findViewById(ResourceUtils.getIdResId(mContext, "text_purchase_question"))
        mViewType2 = contentView.findViewById(ResourceUtils.getIdResId(mContext, "layout_refund_alert_type_2"))

        mButtonNo.setOnClickListener(this)
        mButtonYes.setOnClickListener(this)


        mRefundRestrictionLink = contentView.findViewById(ResourceUtils.getIdResId(mContext, "tv_refund_restriction_link"))
        // The whole link string becomes one clickable span and one colored span, both running from
        // index 0 to its length.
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

                // Customer-service parameters from the platform manager are appended to the URL
                // only when the global service flag is on.
                if (NcEnvironment.get().isEnableGlobalService) {
                    val map = PlatformSdkManager.get().webExtraParamsForCustomerService
                    builder.param(map)
                }

                val url = builder.toString()

                // The web view is opened only from an Activity; if the dialog was built with any
                // other Context, or with null, the tap opens nothing.
                val activity = mContext as? Activity

                activity?.let {
                    NcPlatformSdk.openWebView(it
                            , url
                            , NcEnvironment.get().isRefundContactUrlSsoEnabled
                            , false, {
                        // The completion result may be null, and only a non-null one is logged.
                        if (it != null) {
                            LogUtils.d(TAG, "openWebView Completed: ${it.data}")
                        }
                    }
                            , null)

                }
            }
        }, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ForegroundColorSpan(NcStyle.get().getTextPointColor()), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mRefundRestrictionLink.text = spannableString

        val textMovementMethod = mRefundRestrictionLink.movementMethod
        // ClickableSpan taps reach onClick only through a LinkMovementMethod, so one is installed
        // unless the view already has one.
        if (textMovementMethod == null || textMovementMethod !is LinkMovementMethod) {
            mRefundRestrictionLink.movementMethod = LinkMovementMethod.getInstance()
        }

        // The content is set only after every view is configured and wired.
        setContentView(contentView)
    }


    /**
     * Precondition: setupUi has already run, otherwise reading the lateinit views throws
     * UninitializedPropertyAccessException.
     */
    fun setDisplayType(displayType: Int) {
        mDisplayType = displayType

        if (displayType == DISPLAY_TYPE_REBILLING) {
            mButtonNo.visibility = View.VISIBLE
            mButtonYes.text = ResourceUtils.getString(mContext, "ncmop_common_yes")

            mViewType1.visibility = View.VISIBLE
            mViewType2.visibility = View.GONE
        } else if (displayType == DISPLAY_TYPE_MARKET_WARNING) {
            mButtonNo.visibility = View.GONE
            mButtonYes.text = ResourceUtils.getString(mContext, "ncmop_common_confirm")
            // The new LinearLayout.LayoutParams keep the current height but take the full width
            // with weight 0, so the width comes from MATCH_PARENT rather than from a weight share.
            val height = mButtonYes.layoutParams.height
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            layoutParams.weight = 0f
            mButtonYes.layoutParams = layoutParams
            // With No hidden, Yes takes both bottom corners.
            mButtonYes.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM)
            mViewType1.visibility = View.GONE
            mViewType2.visibility = View.VISIBLE
        }
    }

    private var mDisplayType: Int = DISPLAY_TYPE_REBILLING


    private fun init() {
        result = USER_NO
    }

}
