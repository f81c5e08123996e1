/*
 * Shows a full-screen dialog that lists the accounts saved in NcPreference and lets the user log
 * in with one, delete one, edit its memo, or ask to add another account. Tapping an entry sends
 * that account's stored session to AuthManager for verification, and callbackProcess either passes
 * the result to the OnEventListener or shows an in-dialog alert and drops accounts whose session
 * is no longer valid. One SimpleLoginListViewAdapter is created in onCreate and reused each time
 * the content view is rebuilt. Two AlertDialog fields are created lazily and reused, one for
 * delete/error alerts and one for memos. Every window gets the immersive flags through
 * setNotchScreenFlags and setNotchScreenUI, and showAlertDialog puts them back on the main dialog
 * when an alert closes.
 */
package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.sybenex.android.mop.internal.SimpleLoginListViewAdapter;
import com.sybenex.android.mop.internal.SimpleLoginListViewItem;
import com.sybenex.android.mop.internal.view.CloseImageView;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.internal.view.SimpleLoginListView;
import com.sybenex.android.mop.utils.ErrorMessageUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The usual order is newInstance, then onCreate (arguments and adapter), then onCreateDialog
 * (view). Click handlers and callbackProcess call onEventListener without a null check, while
 * dismiss does check it, so the listener is expected to be set through setOnEventListener before
 * the dialog is shown.
 */
@SuppressWarnings("deprecation")
public class NcSimpleLoginDialogFragment extends BaseNcDialogFragment {
    /**
     * Labels that getAlertUserName puts in front of the account name in alert titles. They are
     * hard-coded and not taken from string resources.
     */
    public static final String DISPLAY_LOGIN_TYPE_NCJ = "NC Japan";
    public static final String DISPLAY_LOGIN_TYPE_NCT = "NC Taiwan";
    public static final String DISPLAY_LOGIN_TYPE_APPLEID = "Apple";
    public static final String DISPLAY_LOGIN_TYPE_LINE = "LINE";
    public static final String DISPLAY_LOGIN_TYPE_VK = "VK";
    public static final String DISPLAY_LOGIN_TYPE_XBOX = "Xbox Live";
    public static final String DISPLAY_LOGIN_TYPE_PSN = "PlayStation\u2122 Network";
    public static final String DISPLAY_LOGIN_TYPE_STEAM = "Steam";

    public static final String NC_SIMPLE_LOGIN_DIALOG_FRAGMENT_KEY = "nc_simple_login_dialog_fragment_key";
    private static final String TAG = NcSimpleLoginDialogFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onCreate. The two methods must use the
     * same key for each value.
     */
    private static final String BUNDLE_KEY_LOGIN_DATA = "bundle_key_login_data";
    private static final String BUNDLE_KEY_META = "bundle_key_meta";
    private static final String BUNDLE_KEY_FORCE_CANCELABLE = "bundle_key_force_cancelable";

    /**
     * Receives results, add-account requests and close notifications.
     */
    private OnEventListener onEventListener;
    private LoginData mLoginData;
    private MetaData mMeta;
    /**
     * When true, the close button is shown whatever mLoginData allows.
     */
    private boolean mForceCancelable;
    /**
     * Immersive system UI flags built in onCreate and applied by setNotchScreenUI to the main
     * dialog and to each alert window.
     */
    private int mUiOption;
    /**
     * Built once in init and attached again by every getSettingView call, so the list keeps its
     * items when the view is rebuilt after a configuration change.
     */
    private SimpleLoginListViewAdapter mAdapter;
    /**
     * Both alert dialogs are created on first use. Later calls replace their content view instead
     * of creating a new dialog.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mMemoAlertDialog;
    /**
     * Set only by the back key and the close button, never by add-account or a completed login. It
     * is never reset for this instance.
     */
    private boolean mIsCancelled;

    /**
     * Chooses the buttons in showAlert. DELETE shows cancel and delete, SESSION_ERROR shows a
     * confirm button that leads to add-account, and ETC_ERROR shows a confirm button that reloads
     * the list under a generic notice title.
     */
    private final int ALERT_TYPE_DELETE = 0;
    private final int ALERT_TYPE_SESSION_ERROR = 1;
    private final int ALERT_TYPE_ETC_ERROR = 2;

    /**
     * Puts the inputs in the argument Bundle instead of fields, so a fragment the system recreates
     * gets the same values back in onCreate. LoginData and MetaData go through putSerializable, so
     * both types must be Serializable.
     */
    static NcSimpleLoginDialogFragment newInstance(LoginData loginData, MetaData meta, boolean forceCancelable) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_LOGIN_DATA, loginData);
        args.putSerializable(BUNDLE_KEY_META, meta);
        args.putBoolean(BUNDLE_KEY_FORCE_CANCELABLE, forceCancelable);

        NcSimpleLoginDialogFragment fragment = new NcSimpleLoginDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Every close that goes through this method reports onClose after the dialog is gone. This
     * includes add-account, deleting the last account and session-error confirmation. The back key
     * and close button set mIsCancelled first, so isCancelled is already true when onClose runs.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onEventListener != null) {
            onEventListener.onClose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the SDK's current language code to the context before inflating, so the
        // rebuilt view is not left on strings from the new system configuration.
        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Replaces the whole content view for the new configuration. The adapter is reused, so
            // the list entries stay the same.
            dialog.setContentView(getSettingView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null/false, and getSettingView then hides the close
        // button.
        if (getArguments() != null) {
            mLoginData = (LoginData) getArguments().getSerializable(BUNDLE_KEY_LOGIN_DATA);
            mMeta = (MetaData) getArguments().getSerializable(BUNDLE_KEY_META);
            mForceCancelable = getArguments().getBoolean(BUNDLE_KEY_FORCE_CANCELABLE);
        }

        // Runs before onCreateDialog, so the adapter already exists when getSettingView attaches
        // it to the list.
        this.init();

        // Stored here but applied only on non-notch screens, by setNotchScreenUI.
        mUiOption = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());
        dialog.setContentView(getSettingView());
        // Treats the back key as a cancellation. Returning true consumes the key, so the dialog's
        // own back handling does not also run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mIsCancelled = true;
                    NcSimpleLoginDialogFragment.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The window is made non-focusable and given the immersive flags before it is shown.
        // onResume clears the non-focusable flag afterwards so the dialog can take input again.
        setNotchScreenFlags(dialog.getWindow());
        setNotchScreenUI(dialog.getWindow());

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getDialog is expected to be non-null here because onCreateDialog has run. On notch
        // screens the set call does nothing, and clearing a flag that was never set has no effect.
        setNotchScreenFlags(getDialog().getWindow());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Called from onCreateDialog and onConfigurationChanged. Each call inflates a fresh layout
     * through ResourceUtils, builds the add-account label, decides whether the close button is
     * visible and attaches the shared adapter.
     */
    private View getSettingView() {
        View view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_simple_login_select", null);
        NcLinearLayout llBase = view.findViewById(ResourceUtils.getIdResId(mContext, "simple_login_background"));
        llBase.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        SimpleLoginListView lv = view.findViewById(ResourceUtils.getIdResId(mContext, "simple_login_list_view"));

        // "+" Button
        NcButton btn = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_add_account"));
        btn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        // The two leading spaces are placeholders. Index 0 is replaced by the plus icon and index
        // 1 by a blank bitmap 5dp wide, so the button reads icon, gap, text.
        SpannableString ss = new SpannableString("  " + ResourceUtils.getString(mContext, "ncmop_sa_login_other_account"));
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap b = Bitmap.createBitmap(Utils.dpToPx(mContext, 5), 1, conf);

        int align;
        // ImageSpan.ALIGN_CENTER exists only from API 29 (Q). Older versions fall back to baseline
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            align = ImageSpan.ALIGN_CENTER;
        } else {
            align = ImageSpan.ALIGN_BASELINE;
        }

        ss.setSpan(new ImageSpan(mContext, ResourceUtils.getDrawableResId(mContext, "ncmop_ic_simple_login_plus"), align), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ImageSpan(mContext, b), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn.setText(ss);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and the dialog closes afterwards, so onClose follows
                // onAddAccountButton and mIsCancelled stays false.
                onEventListener.onAddAccountButton();
                NcSimpleLoginDialogFragment.this.dismiss();
            }
        });

        // Close Button
        CloseImageView iv = view.findViewById(ResourceUtils.getIdResId(mContext, "simple_login_btn_close"));
        // The close button shows when the caller forces it or when the login data allows
        // cancelling. Both branches attach the same adapter.
        if (mForceCancelable || (mLoginData != null && mLoginData.getCancelable())) {
            iv.setVisibility(View.VISIBLE);
            iv.setClickListener(new CloseImageView.OnCloseImageClickListener() {
                @Override
                public void onClicked() {
                    mIsCancelled = true;
                    NcSimpleLoginDialogFragment.this.dismiss();
                }
            });

            lv.setAdapter(mAdapter);
        } else {
            iv.setVisibility(View.GONE);
            lv.setAdapter(mAdapter);
        }

        return view;
    }

    /**
     * Creates the adapter only once and wires its three callbacks to this fragment. It then fills
     * the adapter with the accounts currently in storage.
     */
    private void init() {
        if (mAdapter == null)
            mAdapter = new SimpleLoginListViewAdapter();

        mAdapter.setOnButtonClickListener(new SimpleLoginListViewAdapter.OnButtonClickListener() {
            @Override
            public void onDeleteClick(SimpleLoginListViewItem item) {
                String text = ResourceUtils.getString(mContext, "ncmop_simple_login_delete_alert_text");
                String alertUserName = getAlertUserName(item);
                // The user id is passed as the varargs option. The delete button reads it back as
                // option[0].
                showAlert(ALERT_TYPE_DELETE, alertUserName, text, item.getUserId());
            }

            @Override
            public void onItemClick(final SimpleLoginListViewItem item) {
                // If the login data limits the login types and this account's type is not one of
                // them, a NOT_SUPPORTED_LOGIN_TYPE error is built locally. That error goes through
                // callbackProcess like a failed verification, so the account is removed. Without
                // login data, any type is verified.
                if (mLoginData != null && !mLoginData.getLoginTypes().contains(item.getLoginType())) {
                    NcResult result = NcResultBuilder.buildError(mMeta.getApiDomain(), NcError.Error.NOT_SUPPORTED_LOGIN_TYPE);
                    callbackProcess(item, result);
                } else {
                    // The stored record supplies the session and secret, and optString yields an
                    // empty string for a missing key. If no record exists for the id, the tap does
                    // nothing.
                    JSONObject user = NcPreference.getUser(item.getUserId());

                    if (user != null) {
                        String sessionKey = user.optString("session");
                        String secretKey = user.optString("session_secret");

                        // The result arrives in the callback and goes to callbackProcess together
                        // with the tapped item.
                        AuthManager.get().verifySessionForSimpleLogin(item.getLoginType(), sessionKey, secretKey, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                LogUtils.d(TAG, "verifySessionForSimpleLogin : %s", result.toJsonString());
                                callbackProcess(item, result);
                            }
                        }, mMeta);
                    }
                }
            }

            @Override
            public void onItemEditClick(final SimpleLoginListViewItem item) {
                showMemoAlert(item.getUserId(), item.getMemo());
            }
        });

        mAdapter.addItems(getUserList());
    }

    /**
     * A success goes straight to the listener. For a failure, invalid-session and unsupported-type
     * errors both become SESSION_ERROR and delete the stored account. Any other error becomes
     * ETC_ERROR and keeps the account.
     */
    private void callbackProcess(SimpleLoginListViewItem item, NcResult result) {
        int alertType;

        if (result.isSucceed()) {
            onEventListener.onCallbackComplete(result);
        } else {
            String alertMessage;
            // optInt returns 0 when "error" is absent, and http_status also defaults to 0.
            int errorCode = result.getError().optInt("error");
            int httpStatusCode = result.getError().optInt("http_status", 0);
            // The text from getAuthText is used as a format string with the error code as its
            // argument, so a placeholder in the text is replaced by the numeric code.
            alertMessage = String.format(ErrorMessageUtils.getAuthText(errorCode, httpStatusCode), errorCode);

            if (NcError.isInvalidSession(errorCode) || (errorCode == NcError.Error.NOT_SUPPORTED_LOGIN_TYPE.getErrorCode())) {
                LogUtils.d(TAG, "remove user list by user id : %s", item.getUserId());
                if (errorCode == NcError.Error.NOT_SUPPORTED_LOGIN_TYPE.getErrorCode()) {
                    alertType = ALERT_TYPE_SESSION_ERROR;
                } else {
                    alertType = ALERT_TYPE_SESSION_ERROR;
                }

                // The account is removed before any alert or callback, so it is gone from storage
                // whichever branch follows.
                NcPreference.removeUser(item.getUserId());
            } else {
                alertType = ALERT_TYPE_ETC_ERROR;
            }

            // If the login data is handleable, the failure is passed to the listener instead of
            // showing this dialog's own alert. The removal above has already happened in either
            // case.
            if (mLoginData == null || !mLoginData.getHandleable()) {
                String alertUserName = getAlertUserName(item);
                showAlert(alertType, alertUserName, alertMessage, item.getUserId());
            } else {
                onEventListener.onCallbackComplete(result);
            }
        }
    }

    /**
     * Lowercases the login type and picks a label for it. For the NC-family types a label is found
     * only for the two lineage account types, guest gets none, and any unknown type is shown with
     * its first letter capitalised. With a label the result is "Label (display name)", otherwise
     * just the display name.
     */
    private String getAlertUserName(SimpleLoginListViewItem item) {
        String loginType = item.getLoginType().toLowerCase();
        String typeName = null;

        if (TextUtils.equals(loginType, NcLoginType.Plaync.getCode())
                || TextUtils.equals(loginType, NcLoginType.NpEmail.getCode())
                || TextUtils.equals(loginType, NcLoginType.NpPhone.getCode())) {
            int accountType = item.getAccountType();
            switch (accountType) {
                case Constants.AccountType.LINEAGE_ACCOUNT:
                    typeName = ResourceUtils.getString(mContext, "ncmop_sa_lineage_account");
                    break;
                case Constants.AccountType.LINEAGE2_ACCOUNT:
                    typeName = ResourceUtils.getString(mContext, "ncmop_sa_lineage2_account");
                    break;
            }
        } else if (TextUtils.equals(loginType, NcLoginType.Nct.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_NCT;
        } else if (TextUtils.equals(loginType, NcLoginType.Ncj.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_NCJ;
        } else if (TextUtils.equals(loginType, NcLoginType.Appleid.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_APPLEID;
        } else if (TextUtils.equals(loginType, NcLoginType.Line.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_LINE;
        } else if (TextUtils.equals(loginType, NcLoginType.Vk.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_VK;
        } else if (TextUtils.equals(loginType, NcLoginType.XBox.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_XBOX;
        } else if (TextUtils.equals(loginType, NcLoginType.PlayStation.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_PSN;
        } else if (TextUtils.equals(loginType, NcLoginType.Steam.getCode())) {
            typeName = DISPLAY_LOGIN_TYPE_STEAM;
        } else if (TextUtils.equals(loginType, NcLoginType.Guest.getCode())) {
            typeName = null;
        } else {
            // Example: an unknown type "abc" becomes "Abc".
            String firstCharacter = loginType.substring(0, 1).toUpperCase();
            typeName = firstCharacter + loginType.substring(1);
        }

        String alertUserName = item.getDisplayName();

        if (typeName != null) {
            // Example: label "Abc" and display name "user1" give "Abc (user1)".
            alertUserName = String.format(typeName.concat(" (%s)"), item.getDisplayName());
        }

        return alertUserName;
    }

    /**
     * Inflates a fresh alert view on every call. The title is the account name, or a common notice
     * string for ETC_ERROR. The buttons depend on the type, and option carries the user id that
     * delete uses.
     */
    private void showAlert(final int type, String name, String msg, final String... option) {
        View view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_simple_login_alert", null);
        NcTextView tvName = view.findViewById(ResourceUtils.getIdResId(mContext, "txt_simple_login_alert_0"));
        tvName.applyTextType(NcTextView.TextType.TITLE);

        NcTextView tvMsg = view.findViewById(ResourceUtils.getIdResId(mContext, "txt_simple_login_alert_1"));
        tvMsg.applyTextType(NcTextView.TextType.TITLE);
        if (type == ALERT_TYPE_ETC_ERROR) {
            tvName.setText(ResourceUtils.getStringResId(mContext, "ncmop_common_notice"));
        } else {
            tvName.setText(name);
        }
        tvMsg.setText(msg);

        if (type == ALERT_TYPE_DELETE) {
            NcButton cancel = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_alert_cancel"));
            cancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);
            NcButton delete = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_alert_delete"));
            delete.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
            cancel.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the stored account. If no accounts remain, the flow goes straight to
                    // add-account and the whole dialog closes; otherwise the list is reloaded from
                    // storage.
                    NcPreference.removeUser(option[0]);
                    List<JSONObject> list = NcPreference.getUserList();
                    if (list == null || list.size() == 0) {
                        onEventListener.onAddAccountButton();
                        NcSimpleLoginDialogFragment.this.dismiss();
                    } else {
                        mAdapter.addItems(getUserList());
                        mAdapter.notifyDataSetChanged();
                    }
                    mAlertDialog.dismiss();
                }
            });
        } else if (type == ALERT_TYPE_SESSION_ERROR || type == ALERT_TYPE_ETC_ERROR) {
            NcButton btn = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_alert_confirm"));
            btn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming a session error sends the user to add-account and closes the
                    // dialog. Confirming any other error only reloads the list, and the dialog
                    // stays open.
                    if (type == ALERT_TYPE_SESSION_ERROR) {
                        onEventListener.onAddAccountButton();
                        NcSimpleLoginDialogFragment.this.dismiss();
                    } else {
                        mAdapter.addItems(getUserList());
                        mAdapter.notifyDataSetChanged();
                    }
                    mAlertDialog.dismiss();
                }
            });
        }

        // The first call uses setView; later calls swap the content view of the same dialog. The
        // new view's listeners capture the current type and option.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(getActivity(), ResourceUtils.getStyleResId(mContext, "Nc.Dialog.Alert")).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setView(view);
        } else {
            mAlertDialog.setContentView(view);
        }

        showAlertDialog(mAlertDialog);
    }

    /**
     * Turns each stored JSON record into a list item. The login type comes from "login_type" and
     * falls back to "auth_provider_code". The account type defaults to EMAIL_ACCOUNT. The entry
     * whose id equals NcPreference's current user id is marked online.
     */
    private List<SimpleLoginListViewItem> getUserList() {
        List<JSONObject> list = NcPreference.getUserList();
        List<SimpleLoginListViewItem> items = new ArrayList<>();

        String lastUserId = NcPreference.getUserId();
        for (JSONObject map : list) {
            SimpleLoginListViewItem item = new SimpleLoginListViewItem();
            item.setUserId(map.optString("user_id"));
            item.setAccountType(Constants.AccountType.EMAIL_ACCOUNT);
            String loginType = map.optString("login_type");
            if (!TextUtils.isEmpty(loginType))
                item.setLoginType(loginType);
            else
                item.setLoginType(map.optString("auth_provider_code"));
            item.setMemo(map.optString("memo"));
            NcLoginType ncLoginType = NcLoginType.get(item.getLoginType());

            // These two types derive both the account type and a masked display name from
            // login_name. The other types show user_name unchanged.
            if (ncLoginType == NcLoginType.Plaync || ncLoginType == NcLoginType.NpEmail) {
                String loginName = map.optString("login_name");
                item.setAccountType(getAccountType(loginName));
                item.setDisplayName(getDisplayNameForPlaync(loginName));
            } else {
                // This compares the raw "login_type" value, not the fallback. A record that has
                // only auth_provider_code therefore keeps EMAIL_ACCOUNT here.
                if (loginType.equals(NcLoginType.Ncj.getCode()))
                    item.setAccountType(Constants.AccountType.GLOBAL_NCJ_ACCOUNT);
                else if (loginType.equals(NcLoginType.Nct.getCode()))
                    item.setAccountType(Constants.AccountType.GLOBAL_NCT_ACCOUNT);

                item.setDisplayName(map.optString("user_name"));
            }

            if (TextUtils.equals(lastUserId, item.getUserId())) {
                item.setOnline(true);
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Email-type names are masked as a whole. The other types come only from '@'-prefixed
     * suffixes, so indexOf finds the '@' and only the part before it is masked.
     */
    private String getDisplayNameForPlaync(String loginName) {
        int accountType = getAccountType(loginName);
        if (accountType == Constants.AccountType.EMAIL_ACCOUNT) {
            return Utils.maskingEmail(loginName);
        } else {
            return Utils.masking(loginName.substring(0, loginName.indexOf('@')));
        }
    }

    /**
     * Each suffix begins with '@', so at most one of them can match and the order of the checks
     * does not change the result. A name matching none of them stays EMAIL_ACCOUNT.
     */
    private int getAccountType(String loginName) {
        int accountType = Constants.AccountType.EMAIL_ACCOUNT;
        if (loginName.endsWith("@plaync.co.kr"))
            accountType = Constants.AccountType.GP_ACCOUNT;
        else if (loginName.endsWith("@lineage.plaync.co.kr"))
            accountType = Constants.AccountType.LINEAGE_ACCOUNT;
        else if (loginName.endsWith("@lineage2.plaync.co.kr"))
            accountType = Constants.AccountType.LINEAGE2_ACCOUNT;
        return accountType;
    }

    /**
     * Shows an editor filled with the current memo. Cancel discards the change, and save stores it
     * through NcPreference and reloads the list. mMemoAlertDialog is reused the same way as
     * mAlertDialog.
     */
    private void showMemoAlert(final String userId, final String memo) {
        final View view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_simple_login_memo_alert", null);
        NcLinearLayout ll = view.findViewById(ResourceUtils.getIdResId(mContext, "layout_base_simple_login_memo"));
        ll.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);

        NcTextView title = view.findViewById(ResourceUtils.getIdResId(mContext, "txt_simple_login_memo_title"));
        title.applyTextType(NcTextView.TextType.TITLE);

        NcTextView content = view.findViewById(ResourceUtils.getIdResId(mContext, "txt_simple_login_memo_content"));
        content.applyTextType(NcTextView.TextType.TITLE);

        NcButton cancel = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_memo_cancel"));
        cancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);
        NcButton save = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_memo_save"));
        save.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
        final EditText ed = view.findViewById(ResourceUtils.getIdResId(mContext, "ed_simple_login_memo"));
        ed.setText(memo);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMemoAlertDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a memo of only spaces is stored as an empty string.
                String txt = ed.getText().toString().trim();
                LogUtils.d(TAG, "memo : %s", txt);
                NcPreference.updateUserMemo(userId, txt);

                mAdapter.addItems(getUserList());
                mAdapter.notifyDataSetChanged();

                mMemoAlertDialog.dismiss();
            }
        });

        if (mMemoAlertDialog == null) {
            mMemoAlertDialog = new AlertDialog.Builder(getActivity(), ResourceUtils.getStyleResId(mContext, "Nc.Dialog.Alert")).create();
            mMemoAlertDialog.setCanceledOnTouchOutside(false);
            mMemoAlertDialog.setView(view);
        } else {
            mMemoAlertDialog.setContentView(view);
        }

        showAlertDialog(mMemoAlertDialog);
    }

    /**
     * Shared by both alerts. The alert window is made non-focusable before show, then sized,
     * dimmed and set to immersive mode, and finally made focusable again. When the alert closes,
     * the same sequence is run on the main dialog's window.
     */
    private void showAlertDialog(AlertDialog dialog) {
        WindowManager.LayoutParams attr;
        // Alerts open only from this dialog's list callbacks, so getDialog is expected to be
        // non-null here.
        final Window rootWindow = getDialog().getWindow();

        setNotchScreenFlags(dialog.getWindow());
        // Set again on every call because the dialog is reused. It restores immersive mode and
        // focus on the main dialog window after the alert closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setNotchScreenFlags(rootWindow);
                setNotchScreenUI(rootWindow);
                rootWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        // The attributes are copied before show() and applied after it, so the values set here
        // override the layout the dialog sets up while showing.
        attr = new WindowManager.LayoutParams();
        attr.copyFrom(dialog.getWindow().getAttributes());
        attr.width = Utils.dpToPx(NcPlatformSdk.getApplicationContext(), 340);
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        attr.dimAmount = 0.5f;
        // FLAG_DIM_BEHIND must be set for dimAmount to have any effect. A value of 0.5
        // half-darkens the list behind the alert.
        attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialog.show();

        dialog.getWindow().setAttributes(attr);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setNotchScreenUI(dialog.getWindow());
        // Cleared only after show and the UI flags, following the same sequence as onCreateDialog
        // and onResume.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // A transparent window background leaves only the inflated layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Does nothing on notch screens or when the window is null. Elsewhere it applies the immersive
     * flags built in onCreate.
     */
    private void setNotchScreenUI(Window window) {
        if (!NcEnvironment.get().isNotchScreen() && window != null) {
            window.getDecorView().setSystemUiVisibility(mUiOption);
        }
    }

    /**
     * Guarded the same way as setNotchScreenUI. Each caller later clears FLAG_NOT_FOCUSABLE once
     * its window is shown.
     */
    private void setNotchScreenFlags(Window window) {
        if (!NcEnvironment.get().isNotchScreen() && window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * True only after the back key or the close button. Callers can read it in onClose to tell a
     * cancellation from other closes.
     */
    public boolean isCancelled() { return mIsCancelled; }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * onCallbackComplete receives successes, and also failures when the login data is handleable.
     * onAddAccountButton fires from the add button, from deleting the last account and from
     * confirming a session error. onClose follows each call to dismiss.
     */
    interface OnEventListener {
        void onCallbackComplete(NcResult result);

        void onAddAccountButton();

        void onClose();
    }

}
