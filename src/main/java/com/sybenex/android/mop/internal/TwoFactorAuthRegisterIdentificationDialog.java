/*
 * Shows a two-factor identification form where the user picks a country calling code and types a
 * phone number, then hands both to a registered callback. The constructor builds four parallel
 * country arrays from ReferenceJson's phone country code map and, if one entry's code matches the
 * account country, pre-selects it. setupUi inflates the layout and wires the country picker, the
 * text watcher and the two buttons. Both the pre-selection and the picker's choice fill the same
 * state: mSelectedCountryCallingCode plus the selected-country and calling-code views. Register
 * shows progress and passes handle id 1 with the code and the typed number.
 */
package com.sybenex.android.mop.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcEditText;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ReferenceJson;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TwoFactorAuthRegisterIdentificationDialog extends TwoFactorAuthBaseDialog implements View.OnClickListener {

    private static final String TAG = TwoFactorAuthRegisterIdentificationDialog.class.getSimpleName();

    private RelativeLayout mRLCountrySelection;
    private NcTextView mTvCountrySelection;
    private NcTextView mTvInputCountryNumber;
    private NcTextView mTvInputCountryNumberUpper;
    private NcEditText mEtEmptyPhoneNumber;
    private NcEditText mEtInputPhoneNumberFull;
    private NcButton mBtnCancel;
    private NcButton mBtnRegister;
    /**
     * Parallel arrays, all indexed by list position. mCountriesForDisplay feeds the picker, so the
     * picker's item index also reads mCountryNumbers and mCountryNames.
     */
    private String[] mCountriesForDisplay;
    private String[] mCountryNumbers;
    private String[] mCountryNames;
    /**
     * Holds the "+"-prefixed calling code. It stays null until a country is matched or picked, and
     * is sent as the first callback argument.
     */
    private String mSelectedCountryCallingCode;

    /**
     * Compared case-insensitively with each country's "code" entry while the list is loaded.
     */
    private final String mAccountCountry;

    private OnEventHandler mOnEventHandler;

    /**
     * Receives the register request. handleId is 1 and args holds {calling code, phone text}.
     */
    public interface OnEventHandler {
        void onHandle(int handleId, String[] args);
    }

    /**
     * The country list is loaded here, in the constructor. A matching account country therefore
     * updates the views while the object is being built.
     */
    private TwoFactorAuthRegisterIdentificationDialog(Context context, String accountCountry, MetaData metaData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.mAccountCountry = accountCountry;
        this.mMetaData = metaData;
        loadCountryDisplayList();
    }

    /**
     * Reads the "countries" list. If it is absent, the method returns and the arrays stay null.
     * Each entry with number 44 and name "Example" becomes "+44 Example" for display and "+44" as
     * its number.
     */
    private void loadCountryDisplayList() {
        Map<String, Object> phoneSearchCountryMap = (Map<String, Object>) ReferenceJson.getPhoneCountryCodeMap();

        List<Map<String, Object>> countries = (List<Map<String, Object>>) phoneSearchCountryMap.get("countries");
        if (countries == null) return;

        mCountriesForDisplay = new String[countries.size()];
        mCountryNumbers = new String[countries.size()];
        mCountryNames = new String[countries.size()];
        String[] countryCodes = new String[countries.size()];

        int index = 0;
        for (Map<String, Object> country : countries) {
            LogUtils.d(TAG, "- number: " + country.get("number") + ", code: " + country.get("code") + ", name: " + country.get("name"));

            mCountriesForDisplay[index] = "+" + country.get("number") + " " + country.get("name");
            mCountryNumbers[index] = "+" + country.get("number");
            mCountryNames[index] = (String) country.get("name");
            countryCodes[index] = (String) country.get("code");

            // A null account country becomes an empty string so the lower-casing below does not
            // throw.
            String accountCountry = (this.mAccountCountry != null) ? this.mAccountCountry : "";
            // Locale.ROOT lower-casing makes "US" match "us" on every device locale. Entries with
            // a null code are skipped, and if several entries match, the last one wins because the
            // loop keeps going.
            if ((countryCodes[index] != null) && TextUtils.equals(accountCountry.toLowerCase(Locale.ROOT), countryCodes[index].toLowerCase(Locale.ROOT))) {
                Resources resources = mContext.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                float density = displayMetrics.density;
                // Converts dp to px rounded to the nearest pixel. At density 1.5, 70dp gives
                // 105.5, which truncates to 105, and 20dp gives 30.5, which truncates to 30.
                int dp70ToPx = (int) ((70 * density) + 0.5f);
                int dp20ToPx = (int) ((20 * density) + 0.5f);
                // This branch writes to the view fields that setupUi assigns. It applies the same
                // selected-country state as the picker callback below.
                mTvCountrySelection.setPadding(dp70ToPx, 0, dp20ToPx, 0);
                mTvCountrySelection.setText(mCountryNames[index]);
                mSelectedCountryCallingCode = mCountryNumbers[index];
                mTvInputCountryNumber.setText(mSelectedCountryCallingCode);
                mTvInputCountryNumberUpper.setText(mSelectedCountryCallingCode);
                mTvInputCountryNumberUpper.setVisibility(View.VISIBLE);
                // Hides the disabled placeholder field and shows the phone hint once a code is
                // chosen.
                mEtEmptyPhoneNumber.setVisibility(View.GONE);
                mEtInputPhoneNumberFull.setHint(ResourceUtils.getString(mContext, "ncmop_identification_enter_phone_number"));
            }

            index++;
        }
    }

    @Override
    public void onClick(View view) {
        // Register does nothing unless a handler is set. Otherwise it shows progress before the
        // callback, and args[0] is null if no country was ever chosen.
        if (view == mBtnRegister) {
            if (mOnEventHandler != null) {
                showProgress();
                mOnEventHandler.onHandle(1, new String[]{mSelectedCountryCallingCode, mEtInputPhoneNumberFull.getText().toString()});
            }
        } else if (view == mBtnCancel) {
            cancel();
        }
    }

    @Override
    protected void setupUi() {
        LogUtils.d(TAG, "in setupUi");

        View parent = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_two_factor_auth_register_identification", null);

        NcLinearLayout linearLayoutTopAndContent = parent.findViewById(ResourceUtils.getIdResId(mContext, "linearlayout_two_factor_auth_top_and_content"));
        linearLayoutTopAndContent.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        setContentView(parent);

        NcTextView tvTitle = parent.findViewById(ResourceUtils.getIdResId(mContext, "txt_title"));
        NcTextView tvSubTitle = parent.findViewById(ResourceUtils.getIdResId(mContext, "txt_sub_title"));

        tvTitle.applyTextType(NcTextView.TextType.TITLE);
        tvSubTitle.applyTextType(NcTextView.TextType.TITLE);

        tvTitle.setText(ResourceUtils.getString(mContext, "ncmop_identification_title"));
        tvSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_identification_sub_title"));

        mRLCountrySelection = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_country_selection"));

        NcLinearLayout llCountryBoxBackground = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_select_box_background"));
        llCountryBoxBackground.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);

        mTvCountrySelection = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_selected_tv"));
        mTvInputCountryNumber = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_input_country_number"));
        mTvInputCountryNumberUpper = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_input_country_number_upper"));

        NcIconImageView ivDropdown = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_ic_dropdown"));

        ivDropdown.setIconDesign(NcIconImageView.IconType.DROP_DOWN);
        mTvCountrySelection.applyTextType(NcTextView.TextType.TITLE);
        mTvCountrySelection.setText(ResourceUtils.getString(mContext, "ncmop_identification_select_country_code"));

        mTvInputCountryNumber.applyTextType(NcTextView.TextType.TITLE);
        mTvInputCountryNumberUpper.applyTextType(NcTextView.TextType.TITLE);
        mTvInputCountryNumberUpper.setVisibility(View.GONE);

        mEtEmptyPhoneNumber = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_et_input_phone_number_empty"));
        mEtEmptyPhoneNumber.setVisibility(View.VISIBLE);
        mEtEmptyPhoneNumber.applyEditTextType(NcEditText.EditTextType.NORMAL);
        // The placeholder field stays disabled. It is shown only until a country is chosen.
        mEtEmptyPhoneNumber.setEnabled(false);

        mEtInputPhoneNumberFull = parent.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_et_input_phone_number_full"));
        mEtInputPhoneNumberFull.applyEditTextType(NcEditText.EditTextType.NORMAL);
        mEtInputPhoneNumberFull.setHint("");
        mEtInputPhoneNumberFull.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int phoneLength = editable.length();
                mBtnRegister.setEnabled(phoneLength > 3);
            }
        });

        mBtnCancel = parent.findViewById(ResourceUtils.getIdResId(mContext, "btn_cancel"));
        mBtnCancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);
        mBtnRegister = parent.findViewById(ResourceUtils.getIdResId(mContext, "btn_register"));
        mBtnRegister.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);
        mBtnCancel.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
        mBtnRegister.setText(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_send_verification_code"));

        mBtnCancel.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        // Register starts disabled because the field starts empty and the watcher only reacts to
        // edits.
        mBtnRegister.setEnabled(false);

        // Each tap builds a fresh list dialog from mCountriesForDisplay.
        mRLCountrySelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(ResourceUtils.getString(mContext, "ncmop_login_select_country_dialog_title"));

                builder.setItems(mCountriesForDisplay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` is the tapped row, and it indexes the arrays built in
                        // loadCountryDisplayList in the same order.
                        mSelectedCountryCallingCode = mCountryNumbers[which];
                        if (mSelectedCountryCallingCode != null) {
                            Resources resources = mContext.getResources();
                            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                            float density = displayMetrics.density;
                            int dp70ToPx = (int) ((70 * density) + 0.5f);
                            int dp20ToPx = (int) ((20 * density) + 0.5f);
                            mTvCountrySelection.setPadding(dp70ToPx, 0, dp20ToPx, 0);
                            mTvCountrySelection.setText(mCountryNames[which]);
                            mTvInputCountryNumber.setText(mSelectedCountryCallingCode);
                            mTvInputCountryNumberUpper.setText(mSelectedCountryCallingCode);
                            mTvInputCountryNumberUpper.setVisibility(View.VISIBLE);
                            mEtEmptyPhoneNumber.setVisibility(View.GONE);
                            mEtInputPhoneNumberFull.setHint(ResourceUtils.getString(mContext, "ncmop_identification_enter_phone_number"));
                        }
                        // Re-applies the system UI to this dialog's window with the current
                        // immersive-mode flag after a choice is made. The cancel listener below
                        // does the same.
                        Utils.setSystemUI(getWindow(), NcEnvironment.get().isImmersiveModeEnabled());
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Utils.setSystemUI(getWindow(), NcEnvironment.get().isImmersiveModeEnabled());
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * accountCountry is the account country that is matched against the list codes, ignoring
     * case.
     */
    public static TwoFactorAuthRegisterIdentificationDialog build(Context context, String accountCountry, MetaData metaData) {
        // The constructor is private, so instances come only from here. setOnEventHandler must be
        // called for Register to do anything.
        return new TwoFactorAuthRegisterIdentificationDialog(context, accountCountry, metaData);
    }

    public void setOnEventHandler(OnEventHandler handler) {
        this.mOnEventHandler = handler;
    }

}
