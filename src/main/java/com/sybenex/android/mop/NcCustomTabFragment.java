/*
 * Opens a login or client-code web page in a Custom Tab and waits for the result to come back as a
 * new intent to the hosting NcSingleTopActivity. initialize reads the fragment arguments, builds
 * the URL for the login type and launches it: Chrome first, then the earliest-installed Custom
 * Tabs browser, then an allowed default browser. onNewIntent uses the returned URI's host to pick
 * a result, sends it through InternalCallbackHelper and finishes. Back press, a later onResume and
 * onDestroy send a USER_CANCELED callback for some login types, and mSentCancelInternalCallback
 * stops onDestroy from sending a second one.
 */
package com.sybenex.android.mop;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NcCustomTabFragment extends BaseNcWebFragment implements NcSingleTopActivity.OnNewIntentEventListener {

    /**
     * Custom Tab launches try this package first, and the fallback search runs only when that
     * launch throws ActivityNotFoundException.
     */
    private static final String CHROME_PACKAGE_NAME = "com.android.chrome";

    @SuppressWarnings("serial")
	private static final Set<String> customBrowserBlackList = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("org.mozilla.firefox");
            add("com.naver.labs.translator");
        }
    });

    @SuppressWarnings("serial")
	private static final Set<String> externalBrowserWhiteList = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("org.mozilla.firefox");
            add("com.opera.browser");
            add("com.nhn.android.search");
        }
    });

    private static final String TAG = NcCustomTabFragment.class.getSimpleName();
    /**
     * Set by launchUrl and cleared by the first onNewIntent after it, so each launch produces at
     * most one end log.
     */
    String mCurrentUrl;
    private BaseNcWebFragment.WebViewAuthType mWebviewAuthType;
    private LoginData mLoginData;
    private MetaData mMetaData;
    /**
     * When true, the branch page gets no guest option and hides the country button.
     */
    private boolean mIsTransfer;
    private boolean mIsOnlyOneCountry;
    /**
     * Reset to false in onCreateView and set to true at the end of every onResume, so only a
     * second or later resume closes the fragment.
     */
    private boolean mShouldCloseCustomTab;
    /**
     * Set when response, a back press or onResume sends a callback, and checked by onDestroy so it
     * does not send a second cancel.
     */
    private boolean mSentCancelInternalCallback;

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutResId(getActivity(), "ncmop_fragment_custom_tab");
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(false);
        }

        mShouldCloseCustomTab = false;
        mSentCancelInternalCallback = false;

        // The listener is registered and initialize runs only under NcSingleTopActivity; under any
        // other activity no URL is launched and no result can arrive.
        if (getActivity() instanceof NcSingleTopActivity) {
            NcSingleTopActivity activity = (NcSingleTopActivity) getActivity();
            activity.setOnNewIntentEventListener(this);
            initialize();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!mSentCancelInternalCallback) {
            if (mLoginType == null) {
                mLoginType = NcLoginType.Unknown;
            }

            // Only these login types report a cancel; Unknown, Google and the rest just finish
            // without a callback.
            switch (mLoginType) {
                case Facebook:
                case PlayStation:
                case Line:
                case Twitter:
                case Ncj:
                case Nct:
                case Nintendo:
                    mSentCancelInternalCallback = true;
                    InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(),
                            false,
                            NcError.Error.USER_CANCELED.getErrorCode());
                    dismissProgress();
                    break;
            }
        }

        // finish runs on every path, whether or not a callback was sent.
        finish();

        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    protected boolean onBackPressed() {
        if (mLoginType == null) {
            // Unknown 인경우엔 클라이언트 콜백을 보내지않고 현재창만 닫음
            mLoginType = NcLoginType.Unknown;
        }

        // Same types as onDestroy. Because the flag is set before finish, the onDestroy that
        // follows does not send the cancel again.
        switch (mLoginType) {
            case Facebook:
            case PlayStation:
            case Line:
            case Twitter:
            case Ncj:
            case Nct:
            case Nintendo:
                mSentCancelInternalCallback = true;
                InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(),
                        false,
                        NcError.Error.USER_CANCELED.getErrorCode());
                dismissProgress();
                break;
        }
        finish();

        // Returning true marks the back press as handled by this fragment.
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mCurrentUrl != null) {
            String url = mCurrentUrl;
            mCurrentUrl = null;

            LogUtils.d(TAG, "PageLoading::onNewIntent: " + url);

            Uri uri = intent.getData();

            sendScvLogEnd(url, (uri != null) ? uri.toString() : null);
        }

        LogUtils.d(TAG, "intent.getData(): " + intent.getData());

        Uri uri = intent.getData();

        String action = (uri != null) ? uri.getHost() : null;
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "nc_authn_token":
                // 모바일 SDK 인증 완료 후 콜백 받을 토큰
                String authnToken = uri.getQueryParameter("authn_token");
                LogUtils.d(TAG, "uri authn_token: " + authnToken);

                String loginType = uri.getQueryParameter("auth_provider_code");
                LogUtils.d(TAG, "uri loginType: " + loginType);

                // By default the provider code is the type this fragment was launched with; a
                // non-empty auth_provider_code in the URI replaces it.
                String authProviderCode = mLoginType.code;

                if (!TextUtils.isEmpty(loginType)) {
                    // 유저가 선택한 loginType 코드로 로그인을 진행함
                    NcLoginType convertedLoginType = NcLoginType.get(loginType);
                    LogUtils.d(TAG, "= convertedLoginType: " + convertedLoginType);

                    // A code that NcLoginType.get does not recognise becomes Unknown's code rather
                    // than null.
                    authProviderCode = (convertedLoginType != null) ? convertedLoginType.code : NcLoginType.Unknown.code;
                    LogUtils.d(TAG, "= authProviderCode: " + authProviderCode);
                } else {
                    // 브랜치 페이지에서 유저가 동의창을 선택 또는 거절한 경우, 서버단에서 유저의 동의가 필요한 에러이므로 알맞게 처리해줌
                    String error_code = uri.getQueryParameter("error_code");
                    // consent_required is checked only when auth_provider_code is missing or
                    // empty; it ends the flow as a user cancel.
                    if ("consent_required".equals(error_code)) {
                        // 에러 처리 후 로그인 창 종료
                        response(false, NcError.Error.USER_CANCELED.getErrorCode());
                        return;
                    }
                }

                // 토큰값과 인증 제공자 코드 전달
                response(true, false, authnToken, authProviderCode, mLoginData, getCustomParams(uri));
                break;

            case "oauth_client_code":
                // 모바일 SDK 클라이언트코드 발급 후 콜백 받을 코드
                String clientCode = uri.getQueryParameter("code");
                LogUtils.d(TAG, "uri clientCode: " + clientCode);

                // The callback id is always GET_CLIENT_CODE here, whatever mWebviewAuthType is.
                responseClientCode(true, clientCode);
                break;

            case "guest_login":
                loginGuest();
                break;

            case "select_country":
                this.countrySelection();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This branch runs on a resume after the first, typically when the user comes back from
        // the tab without a redirect having finished the fragment.
        if (mShouldCloseCustomTab) {
            if (mLoginType == null) {
                // Unknown 인경우엔 클라이언트 콜백을 보내지않고 현재창만 닫음
                mLoginType = NcLoginType.Unknown;
            }

            // Unlike back press and onDestroy, Ncj and Nct are not in this list, so for them the
            // fragment finishes without a cancel here.
            switch (mLoginType) {
                case Facebook:
                case PlayStation:
                case Line:
                case Twitter:
                case Nintendo:
                    mSentCancelInternalCallback = true;
                    InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(),
                            false,
                            NcError.Error.USER_CANCELED.getErrorCode());
                    dismissProgress();
                    break;
            }
            finish();
        }
        mShouldCloseCustomTab = true;

        LogUtils.d(TAG, "onResume");
    }


    /**
     * Builds a map of every query parameter except authn_token, taking the first value of a
     * repeated name. For example, ?authn_token=t&auth_provider_code=x&a=1 gives
     * {auth_provider_code=x, a=1}.
     */
    private HashMap<String, String> getCustomParams(Uri uri) {
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        HashMap<String, String> paramsMap = new HashMap<>();
        for (String queryParameterName : queryParameterNames) {
            if (TextUtils.equals(queryParameterName, "authn_token")) {
                continue;
            }
            paramsMap.put(queryParameterName, uri.getQueryParameter(queryParameterName));
        }
        return paramsMap;
    }

    /**
     * Browser Launcher
     *
     * @param url Launching Web URL
     */
    private void launchUrl(String url) {

        final long currentTimeMillis = System.currentTimeMillis();
        LogUtils.d(TAG, "PageLoading::LaunchUrl: " + currentTimeMillis + ": " + url);
        // Remembered so onNewIntent can write the matching end log.
        mCurrentUrl = url;
        sendScvLogStart(url);

        LogUtils.d(TAG, "launchUrl: " + url);

		CustomTabsIntent customTabIntent = new CustomTabsIntent.Builder().build();

        try {
            customTabIntent.intent.setPackage(CHROME_PACKAGE_NAME);
            customTabIntent.launchUrl(mContext, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Fallback order: Custom Tabs browsers not in the blacklist, then the default browser
            // if it is in the whitelist, otherwise a BROWSER_NOT_FOUND callback.
            ArrayList<ResolveInfo> descendingCustomTabBrowserList = listCustomTabsPackages(mContext);

            if (descendingCustomTabBrowserList.isEmpty()) {       // 인스톨된 브라우져중 CustomTab이 지원되는 브라우져가 없을때
                showDefaultBrowser(url);
            } else {
                String packageName = getDefaultCustomTabBrowserPackageName(descendingCustomTabBrowserList);
                // null means an entry had no applicationInfo, so the default browser path is used
                // instead.
                if (packageName == null) {
                    showDefaultBrowser(url);
                    return;
                }
                customTabIntent.intent.setPackage(packageName);
                customTabIntent.launchUrl(mContext, Uri.parse(url));
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    ArrayList<ResolveInfo> listCustomTabsPackages(Context context) {
        PackageManager pm = context.getPackageManager();

        // A plain http VIEW intent lists every installed browser activity; each one's package is
        // then checked for the Custom Tabs service.
        Intent defaultViewIntent = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));

        List<ResolveInfo> installedBrowserList = pm.queryIntentActivities(defaultViewIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> descendingCustomTabBrowserList = new ArrayList<>();

        for (ResolveInfo resolveInfo : installedBrowserList) {
            // Check if this package also resolves the Custom Tabs service.
            Intent intent = new Intent();
            intent.setAction("android.support.customtabs.action.CustomTabsService");
            String packageName = resolveInfo.activityInfo.packageName;
            intent.setPackage(packageName);

            // Browsers that bind the Custom Tabs service are kept unless blacklisted; the list
            // keeps the order the query returned.
            if (pm.resolveService(intent, 0) != null && !customBrowserBlackList.contains(packageName)) {
                descendingCustomTabBrowserList.add(resolveInfo);
            }
        }
        return descendingCustomTabBrowserList;
    }

    /**
     * Picks the package with the smallest firstInstallTime. The first entry always starts as the
     * pick, and a later one replaces it only if strictly earlier, so ties keep the first. For
     * example, A installed at 200 and B at 100 gives B. A package whose info lookup fails counts
     * as Long.MAX_VALUE. Any entry without applicationInfo makes the whole result null.
     */
    String getDefaultCustomTabBrowserPackageName(ArrayList<ResolveInfo> descendingCustomTabBrowserList) {
        PackageManager pm = mContext.getPackageManager();

        // 가장 먼저 설치된 브라우저를 선택
        String defaultBrowser = null;
        long installedAt = Long.MAX_VALUE;
        for (ResolveInfo resolveInfo : descendingCustomTabBrowserList) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            if (applicationInfo == null) {
                return null;
            }
            String name = applicationInfo.packageName;

            long installTime = Long.MAX_VALUE;
            try {
                installTime = pm.getPackageInfo(name, 0).firstInstallTime;
            } catch (Exception e) {
                LogUtils.e(TAG, name + " packageInfo Error : " + e.getMessage());
            }

            if (defaultBrowser == null || installedAt > installTime) {
                installedAt = installTime;
                defaultBrowser = name;
            }
        }
        return defaultBrowser;
    }

    /**
     * Builds the branch page URL. Each of Steam, Nintendo and Guest (Guest is dropped on transfer)
     * is offered only if the global config lists its code for this login type. The offered codes
     * become "<code>_login" actions inside a URL-encoded custom_params value.
     */
    private String getBranchWebUrl(UriBuilder customParamsBuilder, NcLoginType loginType) {

        List<NcLoginType> loginTypes = new ArrayList<>(Arrays.asList(
                NcLoginType.Steam,
                NcLoginType.Nintendo,
                NcLoginType.Guest
        ));

        String customParams = "";
        if (mIsTransfer) {
            loginTypes.remove(NcLoginType.Guest);
            // Transfer and single-country both set the same flag; neither adds to the other.
            customParams = "hide_country_button=true";
        }

        if (mIsOnlyOneCountry) {
            customParams = "hide_country_button=true";
        }

        ArrayList<String> lstCustomParams = new ArrayList<>();
        String thirdPartyLoginType;

        for (NcLoginType ncLoginType : loginTypes) {
            thirdPartyLoginType = fetchThirdPartyLoginTypeFromGlobal(loginType, ncLoginType);

            if (!TextUtils.isEmpty(thirdPartyLoginType)) {
                lstCustomParams.add(thirdPartyLoginType + "_login");
            }
        }

        if (!lstCustomParams.isEmpty()) {
            // Example: Steam and Guest offered gives action "<steam code>_login <guest
            // code>_login" joined by a space.
            String action = String.join(" ", lstCustomParams);
            if (!customParams.isEmpty()) {
                customParams += "&";
            }
            // The existing country flag, if any, stays in front joined by "&", followed by view,
            // provider (this app's custom scheme) and action.
            customParams = String.format("%sview=%s&provider=%s&action=%s", customParams, "ncsdk", getCustomScheme(), action);
        }

        LogUtils.d(TAG, "not encoded customParams: " + customParams);

        // 브랜치 파라메터 추가
        String encodedParams = Utils.UrlEncode(customParams);
        LogUtils.d(TAG, "customParams(" + lstCustomParams.size() + "): " + encodedParams);
        // custom_params is added only when the encoded result is non-empty.
        if (!TextUtils.isEmpty(encodedParams)) {
            customParams = encodedParams;
            customParamsBuilder.param("custom_params", customParams);
        }

        return customParamsBuilder.toString();
    }

    /**
     * Returns the candidate's code only when loginType is Nct and the code appears in the config's
     * "nct" array, or loginType is Ncj and it appears in "ncj". Any other login type, a missing
     * config or malformed JSON gives null, and malformed JSON is also logged.
     */
    private String fetchThirdPartyLoginTypeFromGlobal(NcLoginType loginType, NcLoginType thirdPartyLoginType) {
        boolean hasNctThirdParty = false;
        boolean hasNcjThirdParty = false;

        String globalLoginType = NcEnvironment.get().getGlobalLoginType();
        if (globalLoginType != null) {
            // 브랜치에 전송할 서드파티 파라메터를 만들기위해 유효성 검사
            try {
                JSONObject json = new JSONObject(globalLoginType);
                JSONArray jsonNct = json.optJSONArray("nct");
                JSONArray jsonNcj = json.optJSONArray("ncj");

                if (jsonNct != null && jsonNct.length() > 0) {
                    for (int i = 0; i < jsonNct.length(); i++) {
                        if (thirdPartyLoginType.getCode().equals(jsonNct.optString(i))) {
                            hasNctThirdParty = true;
                        }
                    }
                }
                if (jsonNcj != null && jsonNcj.length() > 0) {
                    for (int i = 0; i < jsonNcj.length(); i++) {
                        if (thirdPartyLoginType.getCode().equals(jsonNcj.optString(i))) {
                            hasNcjThirdParty = true;
                        }
                    }
                }

                LogUtils.d(TAG, "hasNct3rdparty: " + hasNctThirdParty);
                LogUtils.d(TAG, "hasNcj3rdparty: " + hasNcjThirdParty);
            } catch (JSONException e) {
                LogUtils.e(TAG, "org.json.JSONException : ", e);
            }
        }

        String validatedLoginType = null;
        if ((loginType == NcLoginType.Nct && hasNctThirdParty) || (loginType == NcLoginType.Ncj && hasNcjThirdParty)) {
            validatedLoginType = thirdPartyLoginType.code;
        }

        return validatedLoginType;
    }

    private String getGoogleThirdPartyWebUrl(UriBuilder customParamsBuilder) {
        // Google always gets this fixed parameter string, URL-encoded into custom_params.
        String customParamString = "prompt=select_account&ui_mode=false";
        customParamsBuilder.param("custom_params", Utils.UrlEncode(customParamString));

        LogUtils.d(TAG, "getGoogleThirdPartyWebUrl customParams: " + customParamsBuilder);

        return customParamsBuilder.toString();
    }

    private void initialize() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            finish();
            return;
        }

        // A missing extra_action defaults to ACCOUNT_ERROR, which sends UNKNOWN and finishes
        // before anything is launched.
        mAction = bundle.getInt("extra_action", Constants.WebView.ACTION_ACCOUNT_ERROR);
        // This choice fixes the callback id used by every later callback except
        // responseClientCode.
        mWebviewAuthType = bundle.getBoolean("extra_key_is_client_code") ? WebViewAuthType.GET_CLIENT_CODE : WebViewAuthType.LOGIN;

        // Falls back to MetaData.get() when no metadata was passed; the SCV logs below read it.
        mMetaData = (MetaData) bundle.getSerializable("extra_key_metadata");
        if (mMetaData == null) {
            mMetaData = MetaData.get();
        }

        if (mAction == Constants.WebView.ACTION_ACCOUNT_ERROR) {
            InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(),
                    false,
                    NcError.Error.UNKNOWN.getErrorCode());
            dismissProgress();
            finish();
            return;
        }

        mLoginType = NcLoginType.get(bundle.getString("extra_key_login_type", ""));
        mLoginData = (LoginData) bundle.getSerializable("extra_key_login_data");
        mIsTransfer = bundle.getBoolean("extra_key_is_transfer");
        mIsOnlyOneCountry = bundle.getBoolean("extra_key_is_only_one_country");

        // If the type is missing or unrecognised it becomes Unknown, which matches no case below,
        // so nothing is launched and the fragment stays until closed.
        if (mLoginType == null) {
            mLoginType = NcLoginType.Unknown;
        }

        switch (mLoginType) {
            case Facebook:
            case PlayStation:
            case Line:
            case Twitter:
            case Ncj:
            case Nct:
            case Google:
            case Nintendo:
                UriBuilder customParamsBuilder = buildThirdPartyAuthWebUrl(mLoginType, true, mWebviewAuthType);

                // Ncj and Nct go to the branch page with extra custom parameters, Google gets its
                // own fixed parameters, and the other types use the built URL as is.
                switch (mLoginType) {
                    case Ncj:
                    case Nct:
                        launchUrl(getBranchWebUrl(customParamsBuilder, mLoginType));
                        break;
                    case Google:
                        launchUrl(getGoogleThirdPartyWebUrl(customParamsBuilder));
                        break;
                    default:
                        launchUrl(customParamsBuilder.toString());
                        break;
                }
                break;
        }
    }

    private void sendScvLogStart(String url) {
        NcJSONObject requestJSonObject = new NcJSONObject();
        requestJSonObject.put("browser", "customtab");
        requestJSonObject.put("url", url);

        ApiLogManager.get().npLogStart(mMetaData, requestJSonObject);
    }

    private void sendScvLogEnd(String url, String intentData) {
        // Each end log takes the next sequence id from the metadata.
        int nextSequenceId = mMetaData.nextLogSequenceId();

        NcJSONObject requestJSonObject = new NcJSONObject();
        requestJSonObject.put("browser", "customtab");
        requestJSonObject.put("url", url);
        requestJSonObject.put("intent_data", intentData);

        // The end log is keyed by the launched URL's host.
        ApiLogManager.get().npLogEnd(nextSequenceId, Uri.parse(url).getHost(), url, true, requestJSonObject, mMetaData);
    }

    private void countrySelection() {
        // Reports success with the stored login data and a second flag of true, unlike guest login
        // which passes false.
        InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(), true, true, mLoginData);

        dismissProgress();
        finish();
    }

    private void loginGuest() {
        InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(),
                true,
                false,
                null,
                NcLoginType.Guest.getCode());

        dismissProgress();
        finish();
    }

    /**
     * Forwards any argument list to the current callback id. The flag is set so the onDestroy that
     * follows finish does not also send a cancel.
     */
    private void response(Object... param) {
        showProgress(false, false);

        mSentCancelInternalCallback = true;
        InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(), param);

        dismissProgress();
        finish();
    }

    /**
     * Does not set mSentCancelInternalCallback, so onDestroy's check alone decides whether a
     * cancel also goes out.
     */
    private void responseClientCode(Object... param) {
        InternalCallbackHelper.executeCallback(WebViewAuthType.GET_CLIENT_CODE.getCallbackId(), param);

        dismissProgress();
        finish();
    }

    /**
     * 기본 브라우저가 허용 목록에 있으면 그 브라우저로 url open
     * 그렇지 않으면 BROWSER_NOT_FOUND 에러를 전달하고 종료시킴
     *
     * @param url Launching Web URL
     */
    private void showDefaultBrowser(String url) {
        // The default browser opens with a plain VIEW intent, with no Custom Tab options.
        if (isDefaultBrowserAvailable()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            InternalCallbackHelper.executeCallback(mWebviewAuthType.getCallbackId(),
                    false,
                    NcError.Error.BROWSER_NOT_FOUND.getErrorCode());
            dismissProgress();
            finish();
        }
    }

    /**
     * Resolves a bare http VIEW intent. If it resolves to the system ResolverActivity (no default
     * chosen) or to nothing, the result is false; otherwise it is true only for whitelisted
     * packages.
     */
    private boolean isDefaultBrowserAvailable() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse("http://"));

        PackageManager packageManager = mContext.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (!activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                String packageName = activityInfo.applicationInfo.packageName;
                return externalBrowserWhiteList.contains(packageName);
            }
        }
        return false;
    }

}
