/*
 * Full-screen notice showing the device-limit message with two buttons. Confirm cancels the
 * dialog. The manage button opens the device-management web page through NcPlatformSdk and routes
 * any failure back through the inherited handleError pop-up. Instances come only from build, which
 * stores the MetaData the web call needs.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class TwoFactorAuthDeviceLimitExceedInfoDialog
        extends TwoFactorAuthBaseDialog
        implements View.OnClickListener {

    private static final String TAG = TwoFactorAuthDeviceLimitExceedInfoDialog.class.getSimpleName();
    private NcButton mBtnConfirm;
    private NcButton mBtnDeviceRegistrationManager;

    /**
     * Private, so build is the only way in. It uses a translucent, title-less theme and keeps
     * metaData for the web view call.
     */
    private TwoFactorAuthDeviceLimitExceedInfoDialog(Context context, MetaData metaData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMetaData = metaData;
    }

    /**
     * Matches the tapped view by identity against the buttons stored in setupUi. A view that is
     * neither button is ignored.
     */
    @Override
    public void onClick(View view) {

        // Casts mContext to Activity, so the dialog must be created from an Activity context. The
        // dialog stays open behind the web page.
        if (view == mBtnDeviceRegistrationManager) {

            /** 2FA 외부 단말 관리 페이지 호출 */
            NcPlatformSdk.openWebView((Activity)mContext, NcEnvironment.get().getDeviceManagementUrl(), true, false, new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    // Only errors are shown. A successful return leaves this screen as it was.
                    if(result.hasError() == true) {
                        handleError(result);
                    }
                }
            }, mMetaData);

        } else if (view == mBtnConfirm) {

            // Uses cancel() rather than dismiss(), so any cancel listener the caller registered on
            // the dialog also runs.
            cancel();
        }
    }

    @Override
    protected void setupUi() {

        LogUtils.d(TAG, "in setupUi");

        View view = ResourceUtils.getLayoutInflater(
                mContext, "ncmop_view_two_factor_auth_device_limit_exceed_info", null);
        NcLinearLayout backgroundLinearLayout = view
                .findViewById(ResourceUtils.getIdResId(
                        mContext, "linearlayout_two_factor_auth_top_and_content"));
        backgroundLinearLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        setContentView(view);

        NcTextView txtTitle = view.findViewById(
                ResourceUtils.getIdResId(mContext, "txt_sub_title"));
        txtTitle.applyTextType(NcTextView.TextType.TITLE);
        txtTitle.setText(ResourceUtils.getString(mContext, "ncmop_register_device_limit_text"));

        mBtnConfirm = view.findViewById(
                ResourceUtils.getIdResId(mContext, "btn_confirm"));
        // The confirm button gets the cancel styling, so it reads as the secondary choice next to
        // the manage button.
        mBtnConfirm.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);

        mBtnDeviceRegistrationManager = view.findViewById(
                ResourceUtils.getIdResId(mContext, "btn_device_registration_manager"));
        mBtnDeviceRegistrationManager.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        mBtnConfirm.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
        mBtnDeviceRegistrationManager.setText(ResourceUtils.getString(mContext, "ncmop_register_device_manage"));
        // Lets the manage label shrink uniformly from 15 down to 12 in steps of 1 so longer
        // translations fit the button.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mBtnDeviceRegistrationManager, 12, 15, 1, 2);

        mBtnConfirm.setOnClickListener(this);
        mBtnDeviceRegistrationManager.setOnClickListener(this);

        mBtnConfirm.setEnabled(true);
        mBtnDeviceRegistrationManager.setEnabled(true);
    }

    /**
     * The only way to create this dialog.
     */
    public static TwoFactorAuthDeviceLimitExceedInfoDialog build(Context context, MetaData metaData) {
        return new TwoFactorAuthDeviceLimitExceedInfoDialog(context, metaData);
    }
}
