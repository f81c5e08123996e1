/*
 * First screen of device registration, showing an info title and message with cancel and send-code
 * buttons. Send-code shows progress and raises EVENT_TYPE_DEVICE_REGISTER_BUTTON_CLICKED to the
 * handler. The outcome comes back through tryRegisterDevice: true raises
 * EVENT_TYPE_PROCEED_REGISTER_DEVICE, and false shows the base class's device-limit pop-up. Cancel
 * simply cancels the dialog.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.view.View;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class TwoFactorAuthDeviceRegistrationInfoDialog
        extends TwoFactorAuthBaseDialog
        implements View.OnClickListener {

    private static final String TAG = TwoFactorAuthDeviceRegistrationInfoDialog.class.getSimpleName();
    private NcButton mBtnCancel;
    private NcButton mBtnDeviceRegister;

    /**
     * Private, so build is the only way in. It stores metaData in the inherited field for the
     * device-management link on the limit pop-up.
     */
    private TwoFactorAuthDeviceRegistrationInfoDialog(Context context, MetaData metaData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMetaData = metaData;
    }

    /**
     * With no handler set, the register button does nothing at all, and not even progress is
     * shown.
     */
    @Override
    public void onClick(View view) {

        if (view == mBtnDeviceRegister) {

            if (mOnEventHandler != null) {

                showProgress();
                mOnEventHandler.onHandle(EVENT_TYPE_DEVICE_REGISTER_BUTTON_CLICKED, null);
            }
        }
        else if (view == mBtnCancel) {

            // cancel() fires any cancel listener set by the caller before the dialog closes.
            cancel();
         }
    }

    @Override
    protected void setupUi() {

        LogUtils.d(TAG, "in setupUi");

        View view = ResourceUtils.getLayoutInflater(
                mContext, "ncmop_view_two_factor_auth_device_registration_info", null);
        NcLinearLayout backgroundLinearLayout = view
                .findViewById(ResourceUtils.getIdResId(
                        mContext, "linearlayout_two_factor_auth_top_and_content"));
        backgroundLinearLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        setContentView(view);

        NcTextView txtTitle = view.findViewById(
                ResourceUtils.getIdResId(mContext, "txt_title"));
        NcTextView txtContent = view.findViewById(
                ResourceUtils.getIdResId(mContext, "txt_sub_title"));
        txtTitle.applyTextType(NcTextView.TextType.TITLE);
        // Both texts get the TITLE style, so the title and the message are drawn alike.
        txtContent.applyTextType(NcTextView.TextType.TITLE);

        txtTitle.setText(ResourceUtils.getString(mContext, "ncmop_register_device_info_title"));
        txtContent.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_register_info_message"));

        mBtnCancel = view.findViewById(
                ResourceUtils.getIdResId(mContext, "btn_cancel"));
        mBtnCancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);

        mBtnDeviceRegister = view.findViewById(
                ResourceUtils.getIdResId(mContext, "btn_device_register"));
        mBtnDeviceRegister.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        mBtnCancel.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
        mBtnDeviceRegister.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_send_verification_code"));

        mBtnCancel.setOnClickListener(this);
        mBtnDeviceRegister.setOnClickListener(this);

        mBtnCancel.setEnabled(true);
        mBtnDeviceRegister.setEnabled(true);
    }

    /**
     * Takes the outcome of the device check that the register button started. On false,
     * handleResult hides the progress shown in onClick and opens the device-limit pop-up with its
     * confirm and manage buttons. On true, the progress stays and only the event is sent.
     */
    public void tryRegisterDevice(boolean result) {

        if (result == true) {
            if (mOnEventHandler != null) {
                mOnEventHandler.onHandle(EVENT_TYPE_PROCEED_REGISTER_DEVICE, null);
            }
        }
        else {
            /** 등록 가능한 단말 갯수 초과 알림 */
            handleResult(RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED);
        }
    }

    /**
     * The only way to create this dialog.
     */
    public static TwoFactorAuthDeviceRegistrationInfoDialog build(Context context, MetaData metaData) {
        return new TwoFactorAuthDeviceRegistrationInfoDialog(context, metaData);
    }
}
