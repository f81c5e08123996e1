/*
 * Shows a full-screen dialog where the user picks a login provider, then starts that provider's
 * login flow. onCreate calls init, which reads the LoginData and MetaData from the arguments,
 * turns the login type codes into a list of distinct DisplayProviderType values and creates two
 * list adapters. onCreateDialog and onConfigurationChanged then build the content with
 * getSettingView, which fills those adapters. A click on a list item or on the recent-login row
 * goes through onLoginEvent, which uses the shared ShowLoginStatus singleton to refuse a second
 * login while one is marked running, and then hands off to doLoginProcess; dismiss clears that
 * flag and notifies the close listener.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.internal.ShowLoginListViewAdapter;
import com.sybenex.android.mop.internal.view.CloseImageView;
import com.sybenex.android.mop.internal.view.LoginItemView;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NcLoginDialogFragment extends BaseNcDialogFragment {
    private final String TAG = NcLoginDialogFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_LOGIN_DATA = "bundle_key_login_data";
    private static final String BUNDLE_KEY_META = "bundle_key_meta";
    public static final String NC_DIALOG_FRAGMENT_KEY = "nc_dialog_fragment_key";

    /**
     * Called at the end of every dismiss, after the cancel or country-selection flag has been set,
     * so the listener can read them; may be null.
     */
    private OnCloseListener onCloseListener;

    /**
     * Both stay null when the fragment has no arguments or the LoginData or its type list is null;
     * getSettingView null-checks mLoginData.
     */
    private LoginData mLoginData;
    private MetaData mMetaData;

    /**
     * Distinct providers taken from the login type codes; built from a HashSet, so getSettingView
     * sorts it before splitting it between the two lists.
     */
    private ArrayList<DisplayProviderType> mThirdPartyLoginList;

    /**
     * Created once in init, the right adapter with the true flag and the left one with false;
     * getSettingView attaches them and adds the items.
     */
    private ShowLoginListViewAdapter mRightListAdapter;
    private ShowLoginListViewAdapter mLeftListAdapter;


    /**
     * Set to true only when the close button or the back key dismisses the dialog; nothing here
     * resets it.
     */
    private boolean mIsCancelled;
    /**
     * Set to true only by a click on the country row, just before dismiss.
     */
    private boolean mIsCountrySelection;

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public boolean isCountrySelection() {
        return mIsCountrySelection;
    }

    /**
     * The guest, np_phone, np_email and default branches show a non-cancelable spinner, then pass
     * the result and the Login callback to completeShowLoginByNc. The google branch hands off to a
     * registered module and shows no spinner. The gamania branch makes two module calls.
     */
    private void doLoginProcess(final DisplayProviderType newType, final MetaData meta) {
        switch (newType) {
            case guest: {
                // The Login callback is read before the asynchronous call, so the completion
                // delivers to the callback registered at click time.
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();
                final ProgressSpinnerDialog progressSpinner = new ProgressSpinnerDialog(activity);
                progressSpinner.setCancelable(false);
                progressSpinner.show();

                AuthManager.get().loginViaGuest(
                        activity,
                        mLoginData,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult ncResult) {
                                // The spinner is dismissed only while its activity is still alive
                                // and not finishing; the result is passed on in either case.
                                if (activity != null && !activity.isFinishing()) {
                                    progressSpinner.dismiss();
                                }
                                AuthManager.get().completeShowLoginByNc(activity, callback, ncResult);
                            }
                        },
                        meta);
            }
            break;
            case np_phone:
            case np_email: {
                // np_phone maps to NcLoginType.NpPhone; every other type reaching this branch
                // (only np_email) maps to NpEmail.
                final NcLoginType loginType = newType == DisplayProviderType.np_phone ? NcLoginType.NpPhone : NcLoginType.NpEmail;
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();
                // Unlike the guest branch, this spinner is stored in the static
                // ShowLoginStatus.progressSpinner field, so the completion dismisses whatever
                // spinner that field holds when it runs.
                ShowLoginStatus.progressSpinner = new ProgressSpinnerDialog(activity);
                ShowLoginStatus.progressSpinner.setCancelable(false);
                ShowLoginStatus.progressSpinner.show();

                AuthManager.get().loginViaPlaync(
                        activity,
                        loginType,
                        mLoginData,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult ncResult) {
                                if (activity != null && !activity.isFinishing()) {
                                    if (ShowLoginStatus.progressSpinner != null) {
                                        ShowLoginStatus.progressSpinner.dismiss();
                                    }
                                }

                                AuthManager.get().completeShowLoginByNc(activity, callback, ncResult);
                            }
                        },
                        Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW,
                        meta);
            }
            break;
            case google: {
                // No login callback is passed here (null), so the result is handled inside the
                // registered Google module; if no module is registered, the click does nothing.
                final InternalCallback internalCallback = InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH);
                if (internalCallback != null) {
                    internalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGIN, mContext, mLoginData, null, Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, meta);
                }

            }
            break;
            case gamania: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);

                final InternalCallback internalCallback = InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH);
                // Without a registered Beanfun module, no login is started.
                if (internalCallback == null) {
                    break;
                }
                // Two steps in order: the logout request runs first, and the login request, which
                // carries the login callback, starts only from its completion.
                internalCallback.callback(
                        Constants.MODULE_BEANFUN_AUTH_LOGOUT,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult ncResult) {
                                internalCallback.callback(
                                        Constants.MODULE_BEANFUN_AUTH_LOGIN,
                                        mContext,
                                        mLoginData,
                                        callback,
                                        Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW,
                                        meta);
                            }
                        },
                        meta);
            }
            break;
            // All remaining providers go through web authentication. The provider name is mapped
            // back to a login type, for example nintendo_account has the code "nintendo", which
            // NcLoginType.get resolves to Nintendo.
            default: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();
                ShowLoginStatus.progressSpinner = new ProgressSpinnerDialog(activity);
                ShowLoginStatus.progressSpinner.setCancelable(false);
                ShowLoginStatus.progressSpinner.show();

                AuthManager.get().loginThirdPartyAuthWeb(
                        activity,
                        NcLoginType.get(newType.getProviderName()),
                        true,
                        mLoginData,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult ncResult) {
                                if (activity != null && !activity.isFinishing()) {
                                    if (ShowLoginStatus.progressSpinner != null) {
                                        ShowLoginStatus.progressSpinner.dismiss();
                                    }
                                }

                                AuthManager.get().completeShowLoginByNc(activity, callback, ncResult);
                            }
                        },
                        Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW,
                        meta);
            }
            break;
        }
    }

    /**
     * Inflates the layout by resource name and wires the country row, the close button and the
     * recent-login row. It then splits the sorted provider list between the left list and the
     * right grid. It runs on dialog creation and again on every configuration change.
     */
    private View getSettingView() {
        final View view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_integrated_login_select", null);
        final NcLinearLayout linearLayout = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_background"));
        linearLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        final CloseImageView img_close = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_btn_close"));
        final RelativeLayout recentlyLoginLayout = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_recent_login_layout"));
        final GridView nonRecentlyLoginLayout = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_3rd_party_layout"));
        final LinearLayout countryLayout = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_country_layout"));
        final ListView leftListView = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_left_login_list_view"));

        // The country row appears only for multinational login data; its click ends the dialog as
        // a country selection instead of a login.
        if (mLoginData != null && mLoginData.isMultinational()) {
            countryLayout.setVisibility(View.VISIBLE);

            final NcIconImageView countryIcon = view.findViewById(ResourceUtils.getIdResId(mContext, "img_country"));
            countryIcon.setIconDesign(NcIconImageView.IconType.COUNTRY);

            final NcTextView countryText = view.findViewById(ResourceUtils.getIdResId(mContext, "txt_country"));
            countryText.setText(ResourceUtils.getString(mContext, "ncmop_login_select_country_dialog_title"));
            countryText.applyTextType(NcTextView.TextType.TITLE, true, NcStyle.get().getTextPointColor());

            final NcIconImageView rightIcon = view.findViewById(ResourceUtils.getIdResId(mContext, "img_right"));
            // In right-to-left layouts the row's arrow is mirrored to point left.
            if(ResourceUtils.isRtl()){
                rightIcon.setIconDesign(NcIconImageView.IconType.LEFT);
            }else{
                rightIcon.setIconDesign(NcIconImageView.IconType.RIGHT);
            }

            countryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsCountrySelection = true;
                    dismiss();
                }
            });
        }

        // The close button is shown only for cancelable login data; the back key handler in
        // onCreateDialog does not check this flag.
        if (mLoginData != null && mLoginData.getCancelable()) {
            img_close.setVisibility(View.VISIBLE);
            img_close.setClickListener(new CloseImageView.OnCloseImageClickListener() {
                @Override
                public void onClicked() {
                    mIsCancelled = true;
                    dismiss();
                }
            });
        } else {
            img_close.setVisibility(View.GONE);
        }

        // Recently Layout
        final String recenltyLoginType = NcAuth.getLastLoggedInLoginType();
        // The recent row needs a non-empty last login type that this LoginData also offers and
        // that DisplayProviderType knows. For example, a last type of "facebook" with offered
        // types ["google", "guest"] hides the row.
        if (mLoginData != null && !TextUtils.isEmpty(recenltyLoginType) && mLoginData.getLoginTypes().contains(recenltyLoginType)
                && DisplayProviderType.contains(recenltyLoginType)) {
            final DisplayProviderType displayProviderType = DisplayProviderType.providerOf(recenltyLoginType);
            // Only the guest provider is built with guest styling enabled.
            final boolean isGuest = displayProviderType == DisplayProviderType.guest ? true : false;
            recentlyLoginLayout.setVisibility(View.VISIBLE);
            final LoginItemView.Builder builder = new LoginItemView.Builder(
                    view,
                    "ncmop_login_recent_login_btn",
                    displayProviderType.getProviderName(),
                    false,
                    null,
                    null);
            builder.setDisplayText(ResourceUtils.getString(mContext, displayProviderType.getDisplayStringId()));
            builder.setGuestEnabled(isGuest);
            builder.build();

            //add click recently login listener
            recentlyLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recent row goes through onLoginEvent like the list items, so it is
                    // covered by the same running guard.
                    onLoginEvent(displayProviderType);
                }
            });
        } else {
            recentlyLoginLayout.setVisibility(View.GONE);
        }

        // Button Set
        nonRecentlyLoginLayout.setAdapter(mRightListAdapter);
        leftListView.setAdapter(mLeftListAdapter);

        // Enum constants sort by declaration order, so np_email comes first and guest last,
        // whatever order the HashSet produced.
        Collections.sort(mThirdPartyLoginList);

        LogUtils.d(TAG, "DisplayList : %s", mThirdPartyLoginList);

        // Five or more providers: the first four go to the left list and the rest to the right
        // grid. With six, indices 0 to 3 go left and 4 to 5 go right.
        if (mThirdPartyLoginList.size() >= 5) {
            final List<DisplayProviderType> gotoRight = mThirdPartyLoginList.subList(4, mThirdPartyLoginList.size());
            final List<DisplayProviderType> gotoLeft = mThirdPartyLoginList.subList(0, 4);
            // subList returns views backed by mThirdPartyLoginList, so they are copied into
            // separate lists before being handed to the adapters.
            final ArrayList<DisplayProviderType> rightItems = new ArrayList<>(gotoRight);
            final ArrayList<DisplayProviderType> leftItems = new ArrayList<>(gotoLeft);

            // RightList
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mThirdPartyLoginList.size() == 5) {
                    nonRecentlyLoginLayout.setNumColumns(1);
                } else if (mThirdPartyLoginList.size() == 6) {
                    nonRecentlyLoginLayout.setNumColumns(2);

                    ViewGroup.LayoutParams layoutParams = nonRecentlyLoginLayout.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(mContext, 120.0F);
                    nonRecentlyLoginLayout.setLayoutParams(layoutParams);
                }
            }

            mRightListAdapter.addItems(rightItems);
            mLeftListAdapter.addItems(leftItems);
        } else {
            // Four or fewer: everything goes left, the right panel is hidden and the left list is
            // centred.
            mLeftListAdapter.addItems(mThirdPartyLoginList);

            // RightList hide, LeftListlayout move
            final RelativeLayout rightLayout = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_right_layout"));
            rightLayout.setVisibility(View.GONE);

            // The cast needs the left list's layout parameters to be RelativeLayout.LayoutParams,
            // so its parent in the layout must be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftListView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            leftListView.setLayoutParams(layoutParams);
        }

        return view;
    }

    /**
     * Called from onCreate. Existing adapters are kept, and both new adapters share one listener
     * that routes every item click to onLoginEvent.
     */
    private void init() {
        OnLoginItemClickListener onLoginItemClickListener = new OnLoginItemClickListener() {
            @Override
            public void onClicked(DisplayProviderType newType) {
                //trigger after click login button
                onLoginEvent(newType);
            }
        };

        //make show login list view adapter
        if (mRightListAdapter == null) {
            mRightListAdapter = new ShowLoginListViewAdapter(getActivity(), true, onLoginItemClickListener);
        }

        if (mLeftListAdapter == null) {
            mLeftListAdapter = new ShowLoginListViewAdapter(getActivity(), false, onLoginItemClickListener);
        }

        if (getArguments() != null) {
            final LoginData loginData = (LoginData) getArguments().getSerializable(BUNDLE_KEY_LOGIN_DATA);
            final MetaData metaData = (MetaData) getArguments().getSerializable(BUNDLE_KEY_META);

            // Codes unknown to DisplayProviderType are dropped and duplicates collapse in the set.
            // For example, ["google", "google", "unknown"] becomes [google].
            if (loginData != null && loginData.getLoginTypes() != null) {
                final Set<DisplayProviderType> set = new HashSet<>();

                for (final String loginType : loginData.getLoginTypes()) {
                    if (DisplayProviderType.contains(loginType)) {
                        set.add(DisplayProviderType.providerOf(loginType));
                    }
                }

                mThirdPartyLoginList = new ArrayList<>(set);
                mLoginData = loginData;
                // Copies the handleable flag into the shared singleton for other code to read
                // through isHandle.
                ShowLoginStatus.getInstance().isHandle = mLoginData.getHandleable();
                mMetaData = metaData;
            }
        }
    }

    /**
     * Both objects go into the fragment arguments as Serializable, so they survive fragment
     * re-creation; init reads them back.
     */
    static NcLoginDialogFragment newInstance(final LoginData loginData, final MetaData metaData) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_LOGIN_DATA, loginData);
        args.putSerializable(BUNDLE_KEY_META, metaData);

        NcLoginDialogFragment dialogFragment = new NcLoginDialogFragment();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    //this is trigger after login button click
    public void onLoginEvent(DisplayProviderType displayProviderType) {
        if (ShowLoginStatus.getInstance().isRunning()) {
            LogUtils.d(TAG, "onLoginEvent : ShowLoginStatus is Running!!!!");
        } else {
            ShowLoginStatus.getInstance().setRunning(true, displayProviderType.name());
            doLoginProcess(displayProviderType, mMetaData);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The language and resources are applied again before the view is rebuilt, so the new
        // configuration also re-runs the orientation-based grid layout.
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
        ResourceUtils.setResource(mContext);

        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setContentView(getSettingView());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
        ResourceUtils.setResource(mContext);

        // The AuthManager spinner is turned off while this dialog is shown; dismiss turns it back
        // on.
        AuthManager.get().useProgressSpinner(false);
        dialog.setContentView(getSettingView());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The back key counts as a cancel and is consumed by returning true; every other
                // key is left to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mIsCancelled = true;
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        return dialog;
    }

    @Override
    public void dismiss() {
        // After the dialog is dismissed, the spinner setting is restored, the running flag is
        // cleared and the listener is told last.
        super.dismiss();

        AuthManager.get().useProgressSpinner(true);

        if (ShowLoginStatus.getInstance().isRunning()) {
            ShowLoginStatus.getInstance().setRunning(false);
        }

        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Maps each provider that can be shown to its NcLoginType code and to the name of its label
     * string resource; declaration order is also the on-screen order after sorting.
     */
    public enum DisplayProviderType {
        np_email(NcLoginType.NpEmail.getCode(), "ncmop_login_select_display_np_email"),
        np_phone(NcLoginType.NpPhone.getCode(), "ncmop_login_select_display_np_phone"),
        google(NcLoginType.Google.getCode(), "ncmop_login_select_display_google"),
        appleid(NcLoginType.Appleid.getCode(), "ncmop_login_select_display_apple"),
        facebook(NcLoginType.Facebook.getCode(), "ncmop_login_select_display_facebook"),
        twitter(NcLoginType.Twitter.getCode(), "ncmop_login_select_display_twitter"),
        line(NcLoginType.Line.getCode(), "ncmop_login_select_display_line"),
        vk(NcLoginType.Vk.getCode(), "ncmop_login_select_display_vk"),
        xbox(NcLoginType.XBox.getCode(), "ncmop_login_select_display_xbox"),
        psn(NcLoginType.PlayStation.getCode(), "ncmop_login_select_display_psn"),
        steam(NcLoginType.Steam.getCode(), "ncmop_login_select_display_steam"),
        nintendo_account(NcLoginType.Nintendo.getCode(), "ncmop_login_select_display_nintendo"),
        gamania(NcLoginType.Beanfun.getCode(), "ncmop_login_select_display_gamania"),
        guest(NcLoginType.Guest.getCode(), "ncmop_login_select_display_guest");

        private final String providerName;
        private final String displayStringId;
        /**
         * Keyed by provider code and filled in the static block after all constants exist;
         * contains and providerOf look codes up here.
         */
        public static Map<String, DisplayProviderType> valuesMap = new HashMap<>();

        static {
            for (final DisplayProviderType displayProviderType : DisplayProviderType.values()) {
                DisplayProviderType.valuesMap.put(displayProviderType.providerName, displayProviderType);
            }
        }

        DisplayProviderType(final String providerName, final String displayStringId) {
            this.providerName = providerName;
            this.displayStringId = displayStringId;
        }

        public String getProviderName() {
            return providerName;
        }

        public String getDisplayStringId() {
            return displayStringId;
        }

        private static boolean contains(final String providerName) {
            return valuesMap.containsKey(providerName);
        }

        /**
         * Returns null for an unregistered code, so callers here check contains first.
         */
        public static DisplayProviderType providerOf(final String providerName) {
            return valuesMap.get(providerName);
        }
    }

    public interface OnLoginItemClickListener {
        void onClicked(DisplayProviderType display);
    }

    /**
     * Process-wide singleton, created on the first getInstance call. It holds the running flag
     * that blocks concurrent logins, the handleable flag from LoginData and a static spinner
     * shared by the login flows.
     */
    public static class ShowLoginStatus {
        private static final String TAG = ShowLoginStatus.class.getSimpleName();

        private static ShowLoginStatus mInstance = null;

        public static ProgressSpinnerDialog progressSpinner;

        private boolean isRunning = false;
        /**
         * Written directly by the enclosing fragment in init; there is no setter.
         */
        private boolean isHandle = false;

        private ShowLoginStatus() {
            //no instance;
        }

        public static ShowLoginStatus getInstance() {
            if (mInstance == null) {
                synchronized (ShowLoginStatus.class) {
                    if (mInstance == null) {
                        mInstance = new ShowLoginStatus();
                    }
                }
            }

            return mInstance;
        }

        public boolean isHandle() {
            LogUtils.d(TAG, "isHandle [isHandle=%b]", isHandle);

            return isHandle;
        }

        public boolean isRunning() {
            LogUtils.d(TAG, "isRunning [isRunning=%b]", isRunning);

            return isRunning;
        }

        public void setRunning(boolean running) {
            LogUtils.d(TAG, "setRunning [isRunning=%b]", running);
            setRunning(running, null);
        }

        /**
         * The method name is only logged, never stored; only the running flag changes.
         */
        public void setRunning(boolean running, String method) {
            LogUtils.d(TAG, "setRunning [isRunning=%b, runningMethod=%s]", running, method);

            ShowLoginStatus.this.isRunning = running;
        }
    }

    interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

}
