/*
 * Shows the devices registered for two-factor authentication as a list, with a count against a
 * limit, a rename and a delete button on each row, and a footer link that opens a phone-number web
 * page. newInstance packs the limit, the device JSON array (as a string), the current device id
 * and the metadata into the arguments; onCreate runs init, which parses them into the key list and
 * item map, and onCreateDialog builds the views. The rename, delete, confirm, back-key and refresh
 * actions only raise an event code with string arguments on the OnEventHandler. The host answers
 * by calling dismissSubDialog, fillRegisteredDeviceData followed by refreshAllItems, or
 * handleError. mDeviceKeyList, mDeviceListViewItemMap and mDeviceKeyListForAdapter are shared by
 * those methods, and the row-button handler depends on them matching the adapter's rows.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sybenex.android.mop.internal.DeviceTwoFactorManagerListViewAdapter;
import com.sybenex.android.mop.internal.DeviceTwoFactorManagerListViewItem;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcEditText;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the confirm button, its own scroll listener for the list,
 * and the adapter's listener for the row buttons.
 */
public class DeviceTwoFactorManagerDialogFragment extends BaseNcDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener, DeviceTwoFactorManagerListViewAdapter.ListButtonClickListener {
    private static final String TAG = DeviceTwoFactorManagerDialogFragment.class.getSimpleName();
    public static final String DIALOG_FRAGMENT_KEY_TWO_FACTOR_MANAGER = "dialog_fragment_key_two_factor_manager";
    private static final String BUNDLE_KEY_LIMIT = "limit";
    private static final String BUNDLE_KEY_DEVICE_JSON_ARRAY = "device_json_array";
    private static final String BUNDLE_KEY_DEVICE_ID = "device_id";
    private static final String BUNDLE_KEY_METADATA = "metadata";

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_DESCRIPTION = "description";
    /**
     * Unicode right-to-left mark, put in front of the footer link text when the layout is
     * right-to-left.
     */
    private static final String RTL_UNICODE = "\u200F";
    /**
     * Event codes sent to OnEventHandler.onHandle: delete carries {deviceId}, rename carries
     * {deviceId, name}, confirm carries an empty array, and cancel and refresh carry null.
     */
    public static final int EVENT_TYPE_DELETE_DEVICE_BUTTON_CLICKED = 11;
    public static final int EVENT_TYPE_RENAME_DEVICE_BUTTON_CLICKED = 12;
    public static final int EVENT_TYPE_CONFIRM_BUTTON_CLICKED = 13;
    public static final int EVENT_TYPE_CANCEL = 14;
    public static final int EVENT_TYPE_REFRESH_LIST = 15;

    /**
     * Selects which sub dialog dismissSubDialog and dismissSubDialogOnly close.
     */
    public static final int DIALOG_TYPE_DELETE_DEVICE = 21;
    public static final int DIALOG_TYPE_RENAME_DEVICE = 22;

    /**
     * Hold the most recently shown delete and rename dialogs; showing another one replaces the
     * reference.
     */
    private Dialog mDeleteDialog;
    private Dialog mRenameDialog;

    /**
     * Receives every user action as an event code plus arguments; the fragment itself performs no
     * delete, rename or refresh.
     */
    public interface OnEventHandler {
        void onHandle(int eventType, String[] args);
    }
    private OnEventHandler mOnEventHandler;
    /**
     * Passed to the phone-number web view; set only when the argument is a MetaData instance.
     */
    private MetaData mMetaData;

    private DeviceTwoFactorManagerListViewAdapter mAdapter;
    /**
     * True while refreshAllItems rebuilds the rows, so onScroll does not start a second rebuild.
     */
    private boolean mListViewLock;
    /**
     * Count of keys consumed by the last rebuild. onScroll rebuilds only while this is below
     * mDeviceKeyList.size(), for example after fillRegisteredDeviceData has loaded more keys than
     * the last refresh.
     */
    private int mItemIndex;
    /**
     * Keys of the rows currently in the adapter, in row order, so a row position maps back to its
     * device.
     */
    protected List<String> mDeviceKeyListForAdapter;
    /**
     * Distinct device ids from the last fill, in the map's key order. Its size is the count shown
     * in the subtitle.
     */
    protected List<String> mDeviceKeyList;
    protected Map<String, DeviceTwoFactorManagerListViewItem> mDeviceListViewItemMap;
    /**
     * Used only as the maximum in the subtitle and footer texts; nothing here enforces it.
     */
    private int mLimit;
    private String mCurrentDeviceId;
    private List<DeviceTwoFactorManagerListViewItem> mDeviceRegisteredItemList;
    NcLinearLayout mBaseLayout;
    protected ListView mDeviceRegisteredListView;
    private NcTextView mDeviceRegisteredSubTitle;
    private NcButton mConfirmBtn;
    private OnCloseListener onCloseListener;

    interface OnCloseListener {
        void onClose();
    }

    /**
     * Closes the progress indicator and the chosen sub dialog without raising any event. It is
     * also the dismiss listener of both sub dialogs, so the progress shown when a sub dialog
     * opened is cleared however that dialog closes.
     */
    private void dismissSubDialogOnly(int dialogType) {
        if (dialogType == DIALOG_TYPE_DELETE_DEVICE && mDeleteDialog != null) {
            dismissProgress();
            mDeleteDialog.dismiss();
        } else if (dialogType == DIALOG_TYPE_RENAME_DEVICE && mRenameDialog != null) {
            dismissProgress();
            mRenameDialog.dismiss();
        }
    }

    /**
     * Inflates the whole content view, including the header with title and count, the footer texts
     * and link, and the confirm button, then attaches them to the list view. It runs from
     * onCreateDialog and again on configuration changes, so every view field is rebound to new
     * views each time.
     */
    private View getSettingView() {
        View rootView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_device_registered", null);
        mBaseLayout = rootView.findViewById(ResourceUtils.getIdResId(mContext, "layout_device_registered_base"));
        mBaseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        View headerView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_device_registered_list_header", null);

        NcTextView deviceRegisteredTitle = headerView.findViewById(ResourceUtils.getIdResId(mContext, "txt_device_registered_title"));
        deviceRegisteredTitle.applyTextType(NcTextView.TextType.TITLE);
        deviceRegisteredTitle.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info"));

        mDeviceRegisteredSubTitle = headerView.findViewById(ResourceUtils.getIdResId(mContext, "txt_device_registered_sub_title"));
        mDeviceRegisteredSubTitle.applyTextType(NcTextView.TextType.TITLE);
        // For example, three stored devices and a limit of five give the string resource the
        // arguments 3 and 5.
        mDeviceRegisteredSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info_count", mDeviceKeyList.size(), mLimit));

        View footerView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_device_registered_list_footer", null);

        // footer 상단 Text 작성
        NcTextView twoFactorAuthDeviceManagerFooterInfo1 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "tv_two_factor_auth_device_manager_footer_info_1"));
        twoFactorAuthDeviceManagerFooterInfo1.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info_footer_1", mLimit));
        twoFactorAuthDeviceManagerFooterInfo1.applyTextType(NcTextView.TextType.CONTENT);

        NcTextView twoFactorAuthDeviceManagerFooterInfo2 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "tv_two_factor_auth_device_manager_footer_info_2"));
        twoFactorAuthDeviceManagerFooterInfo2.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info_footer_2"));
        twoFactorAuthDeviceManagerFooterInfo2.applyTextType(NcTextView.TextType.CONTENT);

        NcTextView twoFactorAuthDeviceManagerFooterInfo3 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "tv_two_factor_auth_device_manager_footer_info_3"));
        twoFactorAuthDeviceManagerFooterInfo3.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info_footer_3"));
        twoFactorAuthDeviceManagerFooterInfo3.applyTextType(NcTextView.TextType.CONTENT);

        final NcTextView twoFactorAuthDeviceManagerFooterInfo4 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "tv_two_factor_auth_device_manager_footer_info_4"));
        twoFactorAuthDeviceManagerFooterInfo4.applyTextType(NcTextView.TextType.CONTENT);
        twoFactorAuthDeviceManagerFooterInfo4.setText(String.format("%s:", ResourceUtils.getString(mContext, "ncmop_device_registration_info_footer_4")));
        // This text is only shown until the first pre-draw, when the listener below replaces it
        // with the spanned text.
        twoFactorAuthDeviceManagerFooterInfo4.setText(ResourceUtils.getString(mContext, "ncmop_modify_phone_number"));
        // A transparent highlight keeps a tap on the link from painting a highlight box.
        // LinkMovementMethod is what delivers taps to the ClickableSpan.
        twoFactorAuthDeviceManagerFooterInfo4.setHighlightColor(Color.TRANSPARENT);
        twoFactorAuthDeviceManagerFooterInfo4.setMovementMethod(LinkMovementMethod.getInstance());
        // The span text is built at pre-draw because only then is the measured width known. The
        // listener removes itself after its first run, and returning true lets that frame draw.
        twoFactorAuthDeviceManagerFooterInfo4.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                String buttonText = String.format("%s", ResourceUtils.getString(mContext, "ncmop_common_to_change"));
                String prefixText = String.format("%s:", ResourceUtils.getString(mContext, "ncmop_device_registration_info_footer_4"));
                String originalText = String.format("%s%s%s", prefixText, " ", buttonText);
                int rtlMarkOffset = 0;

                // Text width divided by view width, floored, estimates how many full lines the
                // text fills. With a width of 300 px, a 280 px prefix gives 0, and a 340 px full
                // text gives 1, so the two differ.
                float prefixLines = twoFactorAuthDeviceManagerFooterInfo4.getPaint().measureText(prefixText) / twoFactorAuthDeviceManagerFooterInfo4.getMeasuredWidth();
                int prefixLineCount = (int) Math.floor(prefixLines);

                float fullTextLines = twoFactorAuthDeviceManagerFooterInfo4.getPaint().measureText(originalText) / twoFactorAuthDeviceManagerFooterInfo4.getMeasuredWidth();
                int fullTextLineCount = (int) Math.floor(fullTextLines);

                // Put the link on its own line when it would otherwise wrap
                if(prefixLineCount != fullTextLineCount) {
                    originalText = String.format("%s\n%s", prefixText, buttonText);
                }

                // The prepended mark shifts every index by one, which rtlMarkOffset carries into the
                // span start.
                if(com.sybenex.android.mop.utils.ResourceUtils.isRtl()) {
                    originalText = RTL_UNICODE + originalText;
                    rtlMarkOffset++;
                }

                SpannableString ss = new SpannableString(originalText);
                // Skips the prefix and the one separating space or newline, plus the mark if one
                // was added. A prefix of length 6 gives 7, or 8 in right-to-left. Each span runs
                // from here to the end, covering only the button text.
                int linkStart = prefixText.length() + 1 + rtlMarkOffset;

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openChangeMyPhoneNumber();
                    }
                };

                ss.setSpan(clickableSpan, linkStart, originalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(NcStyle.get().getTextPointColor()), linkStart, originalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new UnderlineSpan(), linkStart, originalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                twoFactorAuthDeviceManagerFooterInfo4.setText(ss);
                twoFactorAuthDeviceManagerFooterInfo4.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // footer 하단 Text 작성
        NcTextView twoFactorAuthDeviceManagerFooterText1 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "txt_two_factor_auth_device_manager_footer_1"));
        twoFactorAuthDeviceManagerFooterText1.applyTextType(NcTextView.TextType.CONTENT);

        NcTextView twoFactorAuthDeviceManagerFooterText2 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "txt_two_factor_auth_device_manager_footer_2"));
        twoFactorAuthDeviceManagerFooterText2.applyTextType(NcTextView.TextType.CONTENT);

        NcTextView twoFactorAuthDeviceManagerFooterText3 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "txt_two_factor_auth_device_manager_footer_3"));
        twoFactorAuthDeviceManagerFooterText3.applyTextType(NcTextView.TextType.CONTENT);

        NcTextView twoFactorAuthDeviceManagerFooterText4 = footerView.findViewById(ResourceUtils.getIdResId(mContext, "txt_two_factor_auth_device_manager_footer_4"));
        twoFactorAuthDeviceManagerFooterText4.applyTextType(NcTextView.TextType.CONTENT);

        NcLinearLayout layoutFooter = footerView.findViewById(ResourceUtils.getIdResId(mContext, "layout_device_registered_footer"));
        layoutFooter.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        mConfirmBtn = footerView.findViewById(ResourceUtils.getIdResId(mContext, "btn_confirm"));
        mConfirmBtn.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
        mConfirmBtn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);
        mConfirmBtn.setOnClickListener(this);
        mConfirmBtn.setEnabled(true);

        mDeviceRegisteredListView = rootView.findViewById(ResourceUtils.getIdResId(mContext, "device_registered_list_view"));
        NcStyle.Utils.applyScrollBarStyle(mContext, mDeviceRegisteredListView);

        // The header is added as not selectable. Header and footer are added before setAdapter,
        // which older platform versions require.
        mDeviceRegisteredListView.addHeaderView(headerView, null, false);
        mDeviceRegisteredListView.addFooterView(footerView);
        mDeviceRegisteredListView.setAdapter(mAdapter);
        mDeviceRegisteredListView.setOnScrollListener(this);

        if (mDeviceRegisteredSubTitle != null) {
            mDeviceRegisteredSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info_count", mDeviceKeyList.size(), mLimit));
        }
        return rootView;
    }

    /**
     * Creates the adapter once, then, only when arguments exist, loads the state they carry.
     */
    private void init() {
        JSONArray deviceJSONArray = null;

        if (mAdapter == null) {
            mAdapter = new DeviceTwoFactorManagerListViewAdapter(getActivity(), this);
        }

        if (getArguments() != null) {
            try {
                // A missing array key falls back to "[]", so a null array in newInstance yields an
                // empty list rather than the parse-failure path.
                deviceJSONArray = new JSONArray(getArguments().getString(BUNDLE_KEY_DEVICE_JSON_ARRAY, "[]"));
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: ", e);
            }
            String deviceId = getArguments().getString(BUNDLE_KEY_DEVICE_ID);
            int limit = getArguments().getInt(BUNDLE_KEY_LIMIT);
            Serializable metaDataObj = getArguments().getSerializable(BUNDLE_KEY_METADATA);

            // Parsing failed, so the limit, device id and metadata are not applied and the lists
            // are left empty.
            if (deviceJSONArray == null) {
                fillRegisteredDeviceData(null);
                return;
            }

            if (metaDataObj instanceof MetaData) {
                mMetaData = (MetaData) metaDataObj;
            }

            // mCurrentDeviceId must be set before fillRegisteredDeviceData, which compares every
            // device id against it to mark the device in use.
            mListViewLock = false;
            mItemIndex = 0;
            mLimit = limit;
            mCurrentDeviceId = deviceId;
            LogUtils.d(TAG, "limit: " + mLimit + ", currentDeviceId: " + mCurrentDeviceId);

            fillRegisteredDeviceData(deviceJSONArray);
            refreshAllItems();
        }
    }

    /**
     * The array is stored as its string form because a Bundle cannot hold a JSONArray; init parses
     * it back.
     */
    static DeviceTwoFactorManagerDialogFragment newInstance(int limit, JSONArray deviceJSONArray, String currentDeviceId, MetaData metaData) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_LIMIT, limit);
        if(deviceJSONArray != null) {
            args.putString(BUNDLE_KEY_DEVICE_JSON_ARRAY, deviceJSONArray.toString());
        }
        args.putString(BUNDLE_KEY_DEVICE_ID, currentDeviceId);
        args.putSerializable(BUNDLE_KEY_METADATA, metaData);

        DeviceTwoFactorManagerDialogFragment fragment = new DeviceTwoFactorManagerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shows progress, then opens an edit dialog prefilled with the alias. Confirm does not close
     * the dialog; the host closes it with dismissSubDialog after handling the rename event.
     */
    private void showChangeNameDialog(final String deviceId, String deviceAlias) {
        showProgress(true, false);
        mRenameDialog = new BaseNcDialog(mContext) {
            @Override
            protected void setupUi() {
                View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_base_alert_edittext_dialog"), null);

                NcLinearLayout baseLayout = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_background"));
                baseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
                baseLayout.setVisibility(View.VISIBLE);

                NcTextView title = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_tv_title"));
                title.applyTextType(NcTextView.TextType.TITLE);
                title.setText(ResourceUtils.getString(mContext, "ncmop_edit_device_name"));
                title.setVisibility(View.VISIBLE);

                NcTextView contentTitle = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_tv_content"));
                contentTitle.applyTextType(NcTextView.TextType.TITLE);
                contentTitle.setText(ResourceUtils.getString(mContext, "ncmop_edit_device_name_message"));
                contentTitle.setVisibility(View.VISIBLE);

                final NcEditText content = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_et_content"));
                content.applyEditTextType(NcEditText.EditTextType.NORMAL);
                content.setHint(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_device_name_placeholder"));
                content.setText(deviceAlias);
                content.setVisibility(View.VISIBLE);
                content.setMaxLines(1);
                content.setInputType(InputType.TYPE_CLASS_TEXT);

                NcButton confirm = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_confirm"));
                confirm.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
                confirm.setText(ResourceUtils.getString(mContext, "ncmop_common_change"));
                confirm.setVisibility(View.VISIBLE);
                confirm.setOnClickListener(v -> {
                    // Validation uses the trimmed text, but the event carries the text as typed,
                    // so "  Tab " passes and is sent with its spaces.
                    String name = content.getText().toString().trim();
                    if (name.length() < 1) {
                        showErrorResultDialog(ResourceUtils.getString(mContext, "ncmop_two_factor_auth_device_name_error_message"));
                        return;
                    }

                    if (mOnEventHandler != null) {
                        mOnEventHandler.onHandle(EVENT_TYPE_RENAME_DEVICE_BUTTON_CLICKED, new String[]{deviceId, content.getText().toString()});
                    }
                });

                NcButton cancel = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_cancel"));
                cancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);
                cancel.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(v -> dismiss());

                content.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only the empty case disables confirm; whitespace-only input stays
                        // enabled and is caught by the trim check on click.
                        confirm.setEnabled(s.length() > 0);
                    }
                });

                setContentView(contentView);
            }
        };
        mRenameDialog.setOnDismissListener(dialogInterface -> dismissSubDialogOnly(DIALOG_TYPE_RENAME_DEVICE));
        mRenameDialog.show();
    }

    private void showCommonErrorResultDialog(String message) {
        showErrorResultDialog(ResourceUtils.getString(mContext, "ncmop_common_error_message", message));
    }

    /**
     * Same flow as the rename dialog: progress first, a delete event on confirm, and the dialog
     * stays open until the host dismisses it.
     */
    private void showDeleteDialog(final String deviceId, String alias) {
        showProgress(true, false);
        final String content = ResourceUtils.getString(mContext, "ncmop_secondary_auth_device_remove_text", alias);
        mDeleteDialog = new BaseNcDialog(mContext) {
            @Override
            protected void setupUi() {
                View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_base_alert_dialog"), null);

                NcLinearLayout baseLayout = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_background"));
                baseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
                baseLayout.setVisibility(View.VISIBLE);

                NcTextView dialogContent = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_tv_content"));
                dialogContent.applyTextType(NcTextView.TextType.TITLE);
                dialogContent.setText(content);
                dialogContent.setVisibility(View.VISIBLE);

                NcButton confirm = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_confirm"));
                confirm.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
                confirm.setText(ResourceUtils.getString(mContext, "ncmop_common_delete"));
                confirm.setVisibility(View.VISIBLE);
                confirm.setOnClickListener(v -> {
                    if (mOnEventHandler != null) {
                        mOnEventHandler.onHandle(EVENT_TYPE_DELETE_DEVICE_BUTTON_CLICKED, new String[]{deviceId});
                    }
                });

                NcButton cancel = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_cancel"));
                cancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);
                cancel.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(v -> dismiss());

                setContentView(contentView);
            }
        };
        mDeleteDialog.setOnDismissListener(dialogInterface -> dismissSubDialogOnly(DIALOG_TYPE_DELETE_DEVICE));
        mDeleteDialog.show();
    }

    /**
     * Standalone message dialog. It is not stored in a field, so only its own confirm button
     * closes it.
     */
    private void showErrorResultDialog(String resultTextMessage) {
        new BaseNcDialog(mContext) {
            @Override
            protected void setupUi() {
                View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_base_alert_dialog"), null);

                NcLinearLayout baseLayout = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_background"));
                baseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
                baseLayout.setVisibility(View.VISIBLE);

                NcTextView dialogContent = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_tv_content"));
                dialogContent.applyTextType(NcTextView.TextType.TITLE);
                dialogContent.setText(resultTextMessage);
                dialogContent.setVisibility(View.VISIBLE);

                NcButton confirm = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_confirm"));
                confirm.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
                confirm.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                confirm.setVisibility(View.VISIBLE);

                setContentView(contentView);
            }
        }.show();
    }

    /**
     * Notifies the close listener after every dismissal of this fragment, including the confirm
     * button and the back key.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Called by the host once a delete or rename has been handled. If a handler is set, it shows
     * progress and requests a refresh; refreshAllItems or handleError later clear that progress.
     */
    public void dismissSubDialog(int dialogType) {
        dismissSubDialogOnly(dialogType);
        if (mOnEventHandler != null) {
            showProgress(true, false);
            mOnEventHandler.onHandle(EVENT_TYPE_REFRESH_LIST, null);
        }
    }

    /**
     * Replaces all four collections with new ones, so mDeviceKeyListForAdapter no longer matches
     * the adapter until refreshAllItems runs. Row clicks in between look up by position in an
     * empty list.
     */
    public void fillRegisteredDeviceData(JSONArray deviceJSONArray) {
        mDeviceKeyList = new ArrayList<>();
        mDeviceKeyListForAdapter = new ArrayList<>();
        mDeviceListViewItemMap = new HashMap<>();
        mDeviceRegisteredItemList = new ArrayList<>();

        if (deviceJSONArray != null) {
            try {
                int i;
                for (i = 0; i < deviceJSONArray.length(); i++) {
                    // A JSON error stops the loop but keeps the devices parsed before it.
                    JSONObject deviceJSONObject = deviceJSONArray.getJSONObject(i);
                    // optString returns an empty string when the key is absent. Such an id is
                    // counted in mDeviceKeyList but skipped when the rows are rebuilt.
                    String deviceId = deviceJSONObject.optString(KEY_DEVICE_ID);
                    Date registered = Utils.convertUtcToDate(deviceJSONObject.optString(KEY_REGISTERED));
                    String description = deviceJSONObject.optString(KEY_DESCRIPTION);
                    boolean inUse = TextUtils.equals(mCurrentDeviceId, deviceId);
                    LogUtils.d(TAG, "deviceId: " + deviceId + ", mCurrentDeviceId: " + mCurrentDeviceId + ", inUse: " + inUse);
                    DeviceTwoFactorManagerListViewItem listViewItem = new DeviceTwoFactorManagerListViewItem(registered, description, inUse, deviceId);
                    mDeviceRegisteredItemList.add(listViewItem);
                    // Duplicate ids keep only the last item in the map, so the count shows
                    // distinct ids.
                    mDeviceListViewItemMap.put(deviceId, listViewItem);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: ", e);
            }
        }

        if (mDeviceListViewItemMap.size() > 0) {
            // Key order follows HashMap iteration, not the order of the JSON array.
            mDeviceKeyList.addAll(mDeviceListViewItemMap.keySet());
        }
    }

    /**
     * Clears progress left by a pending action and shows the message inside the common error text.
     */
    public void handleError(String errorMsg) {
        dismissProgress();
        showCommonErrorResultDialog(errorMsg);
    }

    @Override
    public void onClick(View view) {
        // The confirm event is raised before the dismissal, so the handler runs while the fragment
        // is still showing.
        if (view == mConfirmBtn) {
            if (mOnEventHandler != null) {
                mOnEventHandler.onHandle(EVENT_TYPE_CONFIRM_BUTTON_CLICKED, new String[]{});
            }
            dismiss();
        }
    }

    /**
     * Reapplies the language and resources, then rebuilds the content so the texts use the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
        ResourceUtils.setResource(mContext);

        Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.setContentView(getSettingView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Sets the language and resources before building the view, so the first inflation uses the
     * current language.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
        ResourceUtils.setResource(mContext);
        dialog.setContentView(getSettingView());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed after a cancel event, and the fragment closes through dismiss
                // so the close listener still fires.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnEventHandler != null) {
                        mOnEventHandler.onHandle(EVENT_TYPE_CANCEL, null);
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        destroyProgress();
        super.onDestroy();
    }

    @Override
    public void onListButtonClick(int buttonId, int position, String deviceId) {
        LogUtils.d(TAG, "List Button : deviceId=[%s]", deviceId);
        // The item is taken by position, not by the deviceId argument: position indexes the
        // adapter's rows, whose keys are in mDeviceKeyListForAdapter.
        DeviceTwoFactorManagerListViewItem deviceListViewItem = mDeviceListViewItemMap.get(mDeviceKeyListForAdapter.get(position));
        // 0: delete button, 1: change name button
        if (buttonId == DeviceTwoFactorManagerListViewAdapter.BUTTON_TYPE_DELETE_DEVICE) {
            showDeleteDialog(deviceListViewItem.getDeviceId(), deviceListViewItem.getAlias());
        } else if (buttonId == DeviceTwoFactorManagerListViewAdapter.BUTTON_TYPE_RENAME_DEVICE) {
            showChangeNameDialog(deviceListViewItem.getDeviceId(), deviceListViewItem.getAlias());
        }
    }

    /**
     * Fires when the last rows are visible. For example, with 12 rows in total and 5 visible, the
     * first visible index 7 satisfies 7 >= 12 - 5.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0 && mListViewLock == false) {
            if (mItemIndex < mDeviceKeyList.size()) {
                refreshAllItems();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    /**
     * Rebuilds every adapter row from mDeviceKeyList, keeping mDeviceKeyListForAdapter parallel.
     * For keys ["a", "", "b"], the rows are a and b, position 1 maps to b, mItemIndex ends at 3,
     * and the subtitle count is 3.
     */
    public void refreshAllItems() {
        // Clears the progress shown by dismissSubDialog once the refreshed data arrives.
        dismissProgress();
        String deviceKey;
        mListViewLock = true;
        mItemIndex = 0;
        mAdapter.clearItem();
        mDeviceKeyListForAdapter.clear();
        while (mItemIndex < mDeviceKeyList.size()) {
            deviceKey = mDeviceKeyList.get(mItemIndex);
            if (!TextUtils.isEmpty(deviceKey)) {
                DeviceTwoFactorManagerListViewItem listViewItem = mDeviceListViewItemMap.get(deviceKey);
                mAdapter.addItem(listViewItem);
                mDeviceKeyListForAdapter.add(deviceKey);
            }
            mItemIndex++;
        }
        mAdapter.notifyDataSetChanged();
        mListViewLock = false;

        if (mDeviceRegisteredSubTitle != null) {
            mDeviceRegisteredSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_device_registration_info_count", mDeviceKeyList.size(), mLimit));
        }
    }

    /**
     * Uses the result's display error as the message.
     */
    public void handleError(NcResult result) {
        handleError(result.getDisplayError());
    }

    private void destroyProgress() {
        dismissProgress();
    }

    /**
     * mContext is cast to Activity, so this fragment must be hosted with an Activity context. A
     * successful result is ignored; only errors are reported.
     */
    private void openChangeMyPhoneNumber() {
        NcPlatformSdk.openWebView((Activity) mContext, NcEnvironment.get().getPhoneNumberManagementUrl(), true, false, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    handleError(result);
                }
            }
        }, mMetaData);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Holds a single handler. With none set, user actions raise no events, and dismissSubDialog
     * requests no refresh.
     */
    public void setOnEventHandler(OnEventHandler onEventHandler) {
        this.mOnEventHandler = onEventHandler;
    }
}
