/*
 * Shows a full-screen two-factor information dialog with a title, three body texts and Cancel and
 * Join buttons. The first body text embeds the join label, and that label is styled bold in the
 * point colour. Join reports EVENT_TYPE_JOIN through the inherited mOnEventHandler with null
 * arguments; Cancel cancels the dialog.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcStyle;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class TwoFactorAuthSecurityInfoDialog extends TwoFactorAuthBaseDialog implements View.OnClickListener {

    private static final String TAG = TwoFactorAuthSecurityInfoDialog.class.getSimpleName();

    private NcButton mCancelButton;
    private NcButton mJoinButton;

    /**
     * Only stores the metadata. Views are created later in setupUi.
     */
    private TwoFactorAuthSecurityInfoDialog(Context context, MetaData metaData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.mMetaData = metaData;
    }

    @Override
    public void onClick(View view) {
        // Join fires only if a handler is set. Unlike the register dialog, it shows no progress
        // and sends no arguments.
        if (view == mJoinButton) {
            if (mOnEventHandler != null) {
                mOnEventHandler.onHandle(EVENT_TYPE_JOIN, null);
            }
        } else if (view == mCancelButton) {
            cancel();
        }
    }

    @Override
    protected void setupUi() {
        LogUtils.d(TAG, "in setupUi");
        View parent = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_two_factor_auth_security_info", null);

        NcLinearLayout linearLayoutTopAndContent = parent.findViewById(ResourceUtils.getIdResId(mContext, "linearlayout_two_factor_auth_top_and_content"));
        linearLayoutTopAndContent.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        setContentView(parent);

        NcTextView tvTitle = parent.findViewById(ResourceUtils.getIdResId(mContext, "txt_title"));
        NcTextView tvSubTitle1 = parent.findViewById(ResourceUtils.getIdResId(mContext, "txt_sub_title_1"));
        NcTextView tvSubTitle2 = parent.findViewById(ResourceUtils.getIdResId(mContext, "txt_sub_title_2"));
        NcTextView tvSubTitle3 = parent.findViewById(ResourceUtils.getIdResId(mContext, "txt_sub_title_3"));

        tvTitle.applyTextType(NcTextView.TextType.TITLE);
        tvSubTitle1.applyTextType(NcTextView.TextType.TITLE);
        tvSubTitle2.applyTextType(NcTextView.TextType.TITLE);
        tvSubTitle3.applyTextType(NcTextView.TextType.CONTENT);

        tvTitle.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_info_title"));

        // The join label is passed as the format argument of the first body string, so the label
        // appears inside that text.
        String searchString = ResourceUtils.getString(mContext, "ncmop_two_factor_auth_info_join");
        String bodyString1 = ResourceUtils.getString(mContext, "ncmop_two_factor_auth_info_body_1", searchString);
        // Finds where the label landed so that only that range is styled. For a label "Join" in
        // "Tap Join now", startIndex is 4 and the spans cover characters 4 to 8.
        int startIndex = bodyString1.indexOf(searchString);
        SpannableString spannableString = new SpannableString(bodyString1);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the label outside the
        // bold and colour spans.
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, startIndex + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(NcStyle.get().getTextPointColor()), startIndex, startIndex + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSubTitle1.setText(spannableString);

        tvSubTitle2.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_info_body_2"));
        tvSubTitle3.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_info_body_3"));
        // Only the third body text gets the content colour. The others keep the TITLE text type's
        // styling.
        tvSubTitle3.setTextColor(NcStyle.get().getTextContentColor());

        mCancelButton = parent.findViewById(ResourceUtils.getIdResId(mContext, "btn_cancel"));
        mCancelButton.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);
        mJoinButton = parent.findViewById(ResourceUtils.getIdResId(mContext, "btn_join_service"));
        mJoinButton.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        mCancelButton.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
        mJoinButton.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_info_join"));

        mCancelButton.setOnClickListener(this);
        // This class is the listener for both buttons, and onClick tells them apart by reference.
        mJoinButton.setOnClickListener(this);
    }

    public static TwoFactorAuthSecurityInfoDialog build(Context context, MetaData metaData) {
        return new TwoFactorAuthSecurityInfoDialog(context, metaData);
    }

}
