/*
 * Screen where the user names the device being registered. The name field is prefilled with the
 * device model. Register rejects a name that is blank after trimming with the name-error pop-up;
 * otherwise it shows progress and raises EVENT_TYPE_DEVICE_REGISTER_BUTTON_CLICKED with the backup
 * token id and the typed name. The token arrives through build and is held unchanged for that
 * event.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcEditText;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class TwoFactorAuthDeviceRegistrationWithNameDialog
        extends TwoFactorAuthBaseDialog
        implements View.OnClickListener {

    private static final String TAG = TwoFactorAuthDeviceRegistrationWithNameDialog.class.getSimpleName();

    private NcButton mBtnCancel;
    private NcButton mBtnRegister;

    private NcEditText mEtInputDeviceName;

    /**
     * Never read except as the first element of the event parameters, so it is passed through
     * exactly as given to build.
     */
    private final String mBackupAuthTokenId;

    private TwoFactorAuthDeviceRegistrationWithNameDialog(
            Context context, String backupAuthTokenId, MetaData metaData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mMetaData = metaData;
        mBackupAuthTokenId = backupAuthTokenId;
    }

    @Override
    public void onClick(View view) {

        if (view == mBtnRegister) {

            // The untrimmed text is what gets sent. Trimming is used only for the emptiness check,
            // so " Phone " is sent with its spaces.
            String deviceName = mEtInputDeviceName.getText().toString();

            // For example, "   " trims to length 0, so pop-up code 80 is shown and no event is
            // raised.
            if (deviceName.trim().length() < 1) {

                handleResult(RESULT_TYPE_ERROR_NAME_NOT_AVAILABLE);
            }
            else {

                // With no handler set, a valid name produces no progress and no event.
                if (mOnEventHandler != null) {

                    showProgress();
                    mOnEventHandler.onHandle(
                            EVENT_TYPE_DEVICE_REGISTER_BUTTON_CLICKED,
                            new String[]{mBackupAuthTokenId, deviceName});
                }
            }
        }
        else if (view == mBtnCancel) {

            cancel();
        }
    }

    @Override
    protected void setupUi() {

        LogUtils.d(TAG, "in setupUi");

        View view = ResourceUtils.getLayoutInflater(
                mContext, "ncmop_view_two_factor_auth_device_registration_with_name", null);
        NcLinearLayout backgroundLinearLayout = (NcLinearLayout)view
                .findViewById(ResourceUtils.getIdResId(
                        mContext, "linearlayout_agreement_top_and_content"));
        backgroundLinearLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        setContentView(view);

        NcTextView txtTitle = (NcTextView) view.findViewById(
                ResourceUtils.getIdResId(mContext, "txt_title"));
        NcTextView txtSubTitle = (NcTextView) view.findViewById(
                ResourceUtils.getIdResId(mContext, "txt_sub_title"));
        txtTitle.applyTextType(NcTextView.TextType.TITLE);
        txtTitle.setText(ResourceUtils.getString(mContext, "ncmop_register_device_title"));

        txtSubTitle.applyTextType(NcTextView.TextType.TITLE);
        txtSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_register_device_sub_title"));

        mEtInputDeviceName = (NcEditText)view.findViewById(
                ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_et_device_name"));
        mEtInputDeviceName.applyEditTextType(NcEditText.EditTextType.NORMAL);
        // Must stay before addTextChangedListener. The watcher uses mBtnRegister, which is
        // assigned only further down, so firing it here would hit a null field.
        mEtInputDeviceName.setText(Utils.getDeviceModel());
        mEtInputDeviceName.setHint(ResourceUtils.getString(
                mContext, "ncmop_two_factor_auth_device_name_placeholder"));

        /** Text change listener for check ButtonEnable */
        mEtInputDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Enables the button for any non-empty text, including whitespace only. Such names
                // are caught by the trim check in onClick instead.
                mBtnRegister.setEnabled((s.length() > 0) ? true : false);
            }
        });

        mBtnCancel = (NcButton) view.findViewById(
                ResourceUtils.getIdResId(mContext, "btn_cancel"));
        mBtnCancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);

        mBtnRegister = (NcButton) view.findViewById(
                ResourceUtils.getIdResId(mContext, "btn_register"));
        mBtnRegister.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        mBtnCancel.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
        mBtnRegister.setText(ResourceUtils.getString(mContext, "ncmop_common_register"));

        mBtnCancel.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        mBtnCancel.setEnabled(true);
        // Forces the button on whatever the prefilled text is. The watcher takes over only from
        // the next edit.
        mBtnRegister.setEnabled(true);
    }

    /**
     * The only way to create this dialog. backupAuthTokenId is kept for the register event.
     */
    public static TwoFactorAuthDeviceRegistrationWithNameDialog build(
            Context context, String backupAuthTokenId, MetaData metaData) {
        return new TwoFactorAuthDeviceRegistrationWithNameDialog(context, backupAuthTokenId, metaData);
    }

}
