/*
 * Shows a full-screen country picker built from a list of country codes and reports the result
 * through the MULTINATIONAL_COUNTRY_SELECTION internal callback. newInstance packs the code list,
 * login data and preselected code into the arguments, onCreate turns the list into a
 * code-to-display-name map, and getSettingView chooses the preselection and wires the next button,
 * the picker list and the close icon. Confirming sends true with the selected code, while the back
 * key or close icon sends false with the user-cancel error code and sets the cancelled flag. The
 * AuthManager progress spinner is switched off while the dialog is built and switched back on in
 * dismiss.
 */
package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.view.CloseImageView;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NcCountrySelectionDialogFragment extends BaseNcDialogFragment {
    private static final String TAG = NcCountrySelectionDialogFragment.class.getSimpleName();
    public static final String NC_DIALOG_FRAGMENT_KEY = "nc_dialog_fragment_key";

    /**
     * Maps each offered code to its localized display name; getSelectedCountryCode searches it in
     * reverse by that name, so the name is what links a picker row back to its code.
     */
    private Map<String, String> mCountryMap;
    private LoginData mLoginData;
    /**
     * mCountryCode is only the preselection candidate; mSelectedCountryCode is the value the next
     * button sends, and it stays null until a preselection succeeds or the user picks a row.
     */
    private String mCountryCode, mSelectedCountryCode;

    /**
     * Becomes true only on the back key or the close icon, never on confirm, so isCancelled tells
     * a user cancel apart from a normal dismiss.
     */
    private boolean mIsCancelled;


    private final static String BUNDLE_KEY_COUNTRY_LIST = "bundle_key_country_map";
    private final static String BUNDLE_KEY_LOGIN_DATA = "bundle_key_login_data";
    private final static String BUNDLE_KEY_COUNTRY_CODE  = "bundle_key_country_code";

    /**
     * The list is stored under the country-list key, and onCreate turns it into a
     * code-to-display-name map. countryCode is the preselection and may be null or empty.
     */
    static NcCountrySelectionDialogFragment newInstance(LoginData logindata, String countryCode, ArrayList<String> countryList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_COUNTRY_LIST, countryList);
        bundle.putSerializable(BUNDLE_KEY_LOGIN_DATA, logindata);
        bundle.putString(BUNDLE_KEY_COUNTRY_CODE, countryCode);

        NcCountrySelectionDialogFragment dialog = new NcCountrySelectionDialogFragment();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCountryMap = new HashMap<>();

            // newInstance stores an ArrayList under this key, which is what makes the unchecked
            // cast hold.
            List<String> countryList = (ArrayList<String>) getArguments()
                    .getSerializable(BUNDLE_KEY_COUNTRY_LIST);

            // A code that matches no MultinationalCountryCodeType gets an empty display name, and
            // a code listed twice collapses into a single map entry.
            for (String countryCode : countryList) {
                mCountryMap.put(countryCode, getDisplayCountryName(ResourceUtils.getLocaleContext(mContext), countryCode));
            }

            mLoginData = (LoginData) getArguments().getSerializable(BUNDLE_KEY_LOGIN_DATA);
            mCountryCode = getArguments().getString(BUNDLE_KEY_COUNTRY_CODE);
            mIsCancelled = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
        dialog.setContentView(getSettingView());

        // Turned back on in dismiss, which the confirm, back and close paths all call.
        AuthManager.get().useProgressSpinner(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog's default cancel does not
                // run; the callback is fired before dismiss so the cancel reaches the caller while
                // the fragment is still in place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.MULTINATIONAL_COUNTRY_SELECTION, false, NcError.Error.USER_CANCELED.getErrorCode());
                    mIsCancelled = true;
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    private View getSettingView() {
        ResourceUtils.setResource(mContext);
        View selectCountryView = ResourceUtils.getLayoutInflater(mContext,
                                                                 "ncmop_view_country_selection",
                                                                 null);

        CloseImageView closeIcon =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_ic_close"));

        RelativeLayout selectBoxLayout =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_select_box"));

        NcButton nextBtn =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_next_btn"));

        NcLinearLayout linearLayout =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_background"));

        NcTextView titleTv =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_title_tv"));

        NcLinearLayout selectBoxBackground =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_select_box_background"));

        NcTextView countryDescriptionTv =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_selected_tv"));

        NcIconImageView dropDownIcon =
                selectCountryView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_country_selection_ic_dropdown"));


        linearLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        titleTv.applyTextType(NcTextView.TextType.TITLE);
        selectBoxBackground.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);
        countryDescriptionTv.applyTextType(NcTextView.TextType.TITLE);
        dropDownIcon.setIconDesign(NcIconImageView.IconType.DROP_DOWN);
        nextBtn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        // With only one country offered, that country is preselected even if a different code was
        // passed in.
        if (mCountryMap.size() == 1) {
            mCountryCode = mCountryMap.keySet().iterator().next();
        }

        // Without a given country code, fall back to GLOBAL when it is offered.
        if (TextUtils.isEmpty(mCountryCode) ) {
            if( mCountryMap.containsKey(MultinationalCountryCodeType.GLOBAL.getCountryCode())) {
                mCountryCode = MultinationalCountryCodeType.GLOBAL.getCountryCode();
            }
        }

        // The preselection is used only when it is a key of the map; otherwise the prompt text is
        // shown and the next button is disabled, so confirm can never send a null code.
        if (!TextUtils.isEmpty(mCountryCode) && mCountryMap.containsKey(mCountryCode)) {
            countryDescriptionTv.setText(mCountryMap.get(mCountryCode));
            mSelectedCountryCode = mCountryCode;
        } else {
            countryDescriptionTv.setText(ResourceUtils.getString(mContext, "ncmop_login_select_country"));
            nextBtn.setEnabled(false);
        }

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever is in mSelectedCountryCode at the moment of the click, which is
                // the preselection or the last row picked.
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.MULTINATIONAL_COUNTRY_SELECTION, true, mSelectedCountryCode);
                dismiss();
            }
        });

        selectBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(ResourceUtils.getString(mContext, "ncmop_login_select_country_dialog_title"));

                // The list is rebuilt on every click, in enum declaration order rather than map
                // order.
                String[] sortedCountry = getCountryDisplayList();

                alertDialogBuilder.setItems(sortedCountry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row text is mapped back to a code by display name; null means no
                            // map entry carries that name, in which case confirm is disabled.
                            String countryCode = getSelectedCountryCode(sortedCountry[which]);
                            if (countryCode != null) {
                                countryDescriptionTv.setText(sortedCountry[which]);
                                mSelectedCountryCode = countryCode;
                                nextBtn.setEnabled(true);
                            } else {
                                nextBtn.setEnabled(false);
                            }

                            // The picker is a separate dialog, so once a row is chosen the
                            // immersive-mode setting is reapplied to this fragment's own window;
                            // the cancel listener below does the same when the picker is dismissed
                            // without a choice.
                            if (getDialog() != null) {
                                Utils.setSystemUI(getDialog().getWindow(),
                                                  NcEnvironment.get().isImmersiveModeEnabled());
                            }
                        }
                }
                );

                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (getDialog() != null) {
                            Utils.setSystemUI(getDialog().getWindow(),
                                              NcEnvironment.get().isImmersiveModeEnabled());
                        }
                    }
                });

                alertDialogBuilder.show();
            }
        });

        // The close icon appears only when login data is present and marked cancelable; otherwise
        // the back key is the only way to cancel.
        if (mLoginData != null && mLoginData.getCancelable()) {
            closeIcon.setVisibility(View.VISIBLE);
            closeIcon.setClickListener(new CloseImageView.OnCloseImageClickListener() {
                @Override
                public void onClicked() {
                    InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.MULTINATIONAL_COUNTRY_SELECTION, false, NcError.Error.USER_CANCELED.getErrorCode());
                    mIsCancelled = true;
                    dismiss();
                }
            });
        } else {
            closeIcon.setVisibility(View.GONE);
        }

        return selectCountryView;
    }

    /**
     * 지역 코드에 해당하는 표시용 국가명을 반환.
     *
     * @param context   {@link Context} 객체.
     * @param countryCode  지역 코드
     * @return 지역 코드에 매칭된 국가명, 없으면 빈 문자열
     */
    private String getDisplayCountryName(Context context, String countryCode) {
        for (MultinationalCountryCodeType code : MultinationalCountryCodeType.values()) {
            if (countryCode.equals(code.getCountryCode())) {
                return context.getResources().getString(code.getDisplayCountryName());
            }
        }
        return "";
    }

    private String[] getCountryDisplayList() {
        // Only codes defined in MultinationalCountryCodeType survive the sort, so unknown codes
        // never show up in the picker; for example, keys {B, A, X} with enum order A, B give the
        // display names of A then B, and X is dropped.
        List<String> countryCodeList = sortListByEnumOrder(new ArrayList<>(mCountryMap.keySet()));

        List<String> displayCountryList = new ArrayList<>();
        for (String countryCode : countryCodeList) {
            displayCountryList.add(mCountryMap.get(countryCode));
        }

        return displayCountryList.toArray(new String[countryCodeList.size()]);
    }

    private String getSelectedCountryCode(String countryDisplay) {
        // A linear scan in which the first entry whose name matches wins.
        for (Map.Entry<String, String> entry : mCountryMap.entrySet()) {
            if(entry.getValue().equals(countryDisplay)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Walks the enum and keeps each code that appears in the given list, so the result follows
     * declaration order and holds no duplicates.
     */
    private static List<String> sortListByEnumOrder(List<String> countryList) {
        List<String> sortedCountryList = new ArrayList<>();
        for (MultinationalCountryCodeType sortedCountry : MultinationalCountryCodeType.values()) {
            if (countryList.contains(sortedCountry.getCountryCode())) {
                sortedCountryList.add(sortedCountry.getCountryCode());
            }
        }

        return sortedCountryList;
    }

    @Override
    public void dismiss() {
        // Restores the spinner that onCreateDialog disabled; this runs after super.dismiss on
        // every dismiss path in this class.
        super.dismiss();

        AuthManager.get().useProgressSpinner(true);
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }
}
