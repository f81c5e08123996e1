package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sybenex.android.mop.internal.EventReceiverHandler;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LanguageUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * NC Platform SDK API 명세.
 */
public class NcPlatformSdk {

    private static final String TAG = NcPlatformSdk.class.getSimpleName();

    public static final int NONE = 0;

    // Probed by _NcMobileSdkBridge.hasNcMobileSdk; not final, so reading it loads this class
    public static int a = NONE;

    /**
     * 초기화 완료 여부
     */
    private static Boolean mInitialized = false;

    /**
     * Always an application context when set by this class; null until initialize or
     * setApplicationContextInternal runs.
     */
    private static Context mContext;

    private static String mAppId;
    /**
     * Set only by updateAppVersion; when non-empty it takes precedence over the stored version.
     */
    private static String mAppVersion;
    /**
     * Holds the signature with PEM armour and line breaks removed when set by initialize;
     * setAppSignatureInternal stores its argument unchanged.
     */
    private static String mAppSignature;

    /**
     * Store name reported until setStoreInfo replaces it.
     */
    private static String mStore = "google";


    /**
     * Sets the ID directly, without the session reset that initialize does when the ID changes.
     */
    public static void setAppIdInternal(String appId) {
        mAppId = appId;
    }

    public static String getAppIdInternal() {
        return mAppId;
    }

    public static void setAppSignatureInternal(String appSignature) {
        NcPlatformSdk.mAppSignature = appSignature;
    }

    public static String getAppSignatureInternal() {
        return mAppSignature;
    }

    public static void setApplicationContextInternal(Context context) {
        // Keeps only the application context, so a passed Activity is not held by this static
        // field. A null context throws NullPointerException.
        NcPlatformSdk.mContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return NcPlatformSdk.mContext;
    }

    /**
     * Writes the preference only; mAppVersion is not changed.
     */
    public static void updateAppVersionInternal(String appVersion) {
        NcPreference.putAppVersion(appVersion);
    }

    /**
     * The name is stored without checks, so null or empty also replaces the default.
     */
    public static void setStoreInfo(String storeName, Map<String, Object> data) {
        mStore = storeName;
        if (TextUtils.equals(mStore, "one")) {

        }
    }

    public static String getStore() {
        return mStore;
    }

    /**
     * 초기화가 완료되었는지에 대한 여부를 반환한다.
     *
     * @return 초기화가 완료되었는지 여부
     */
    public static synchronized boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Android SDK를 초기화한다.
     *
     * @param context    Context
     * @param appId      App ID
     * @param signature  App Signature
     * @param appVersion App version
     */
    public static synchronized void initialize(Context context, String appId, String signature, String appVersion) {
        // Switching to a different app ID drops the stored session and session secret, then resets
        // environment and campaigns, before the new ID is applied. This is skipped on the first
        // call, when no ID is set yet, and when the same ID is passed again. The overload taking
        // MetaData has no such reset, so calling it directly with a new ID keeps the old session.
        if (!TextUtils.isEmpty(mAppId) && !TextUtils.equals(mAppId, appId)) {
            NcPreference.putSession("");
            NcPreference.putSessionSecret("");

            NcEnvironment.get().initialize();
            CampaignManager.get().initializeCampaigns();
        }
        initialize(context, appId, signature, appVersion, null);
    }

    /**
     * Android SDK를 초기화한다.
     *
     * @param context    Context
     * @param appId      App ID
     * @param signature  App Signature
     * @param appVersion App version
     * @param data       MetaData
     */
    public static synchronized void initialize(Context context, String appId, String signature, String appVersion, MetaData data) {
        // Stored before validation, so the version read for the log line below already has a
        // context. It stays stored even when validation fails.
        mContext = context.getApplicationContext();

        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "initialize", NcDomain.NcPlatformSdk_Initialize);

        Validate validate = new Validate(data, false);
        validate.setLog("appId=%s, appVersion=%s, sdkVersion=%s", appId, getAppVersionInternal(), getSdkVersionInternal());
        if (!validate.isValid()) {
            return;
        }
        // validation
        notNull(context, "context");
        // These throw instead of reporting through Validate. A bad argument aborts before the app
        // ID, signature or initialized flag change, and the exception reaches the caller.
        notNullOrEmpty(appId, "appId");
        notNullOrEmpty(signature, "appSignature");
        notNullOrEmpty(appVersion, "appVersion");

        mAppId = appId;
        // Strips PEM armour so only the key body is kept. Each dash-wrapped BEGIN/END PRIVATE KEY
        // line and every other line break, LF or CRLF, is removed. Example: "-----BEGIN PRIVATE
        // KEY-----\nAB\nCD\n-----END PRIVATE KEY-----" becomes "ABCD". Only the exact label
        // PRIVATE KEY is matched; with any other label the header text stays and only the line
        // breaks go.
        String pattern = "(-+BEGIN PRIVATE KEY-+\\r?\\n|-+END PRIVATE KEY-+\\r?\\n?|\\r?\\n)";
        mAppSignature = signature.replaceAll(pattern, "");

        // Only the stored preference is written here; mAppVersion is left as it is, so a value set
        // earlier through updateAppVersion still wins in getAppVersionInternal.
        updateAppVersionInternal(appVersion);

        updateAndroidCheckEmulator();

        LogUtils.force(TAG, "initialize[appId=%s, appVersion=%s, sdkVersion=%s]", appId, getAppVersionInternal(), getSdkVersionInternal());
        // Set only after every argument check has passed; nothing in this class sets it back to
        // false.
        mInitialized = true;

        String languageCode = NcPreference.getLanguageCode();

        // Migrates a stored code from underscore to hyphen form and writes it back, e.g. "ko_KR"
        // becomes "ko-KR", so later reads already see the new form.
        if (!TextUtils.isEmpty(languageCode) && languageCode.contains("_")) {
            languageCode = languageCode.replace('_', '-');
            NcPreference.putLanguageCode(languageCode);
        }
        // Re-applies the stored code to the SDK resources, or "en-US" when none is stored.
        setLanguageCodeInternal(getLanguageCodeInternal());

        // The returned values are discarded.
        PlatformSdkManager.get().getCachedAdid();
        PlatformSdkManager.get().getCachedAdidPermission();
        PlatformSdkManager.get().checkAndUpdateSdkVersionHistory();

        PlatformSdkManager.get().migrateCountryCodeType();

        ApiLogManager.get().end(data);
    }

    private static void updateAndroidCheckEmulator() {
        LogUtils.d(TAG, "updateAndroidCheckEmulator");
    }

    /**
     * FOR TEST
     */
    private static boolean FORCE_ERROR_PAY_COMPLETE = false;


    /**
     * Android SDK의 버전 반환
     *
     * @return Android SDK 버전
     */
    public static String getSdkVersion() {
        return getSdkVersion(null);
    }

    /**
     * Android SDK의 버전 반환
     *
     * @param data MetaData
     * @return Android SDK 버전
     */
    public static String getSdkVersion(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getSdkVersion", NcDomain.NcPlatformSdk_GetSdkVersion);
        if (!new Validate(data, false).isValid()) {
            return null;
        }
        String sdkVersion = getSdkVersionInternal();
        LogUtils.d(TAG, "getSdkVersion[sdkVersion=%s]", sdkVersion);
        ApiLogManager.get().end(sdkVersion, data);
        return sdkVersion;
    }

    /**
     * Fixed value; it does not depend on initialization or a context.
     */
    public static String getSdkVersionInternal() {
        return "3.29.1";
    }

    /**
     * Android SDK의 게임 버전 반환
     *
     * @return 게임 버전
     */
    public static String getAppVersion() {
        return getAppVersion(null);
    }

    /**
     * Android SDK의 게임 버전 반환
     *
     * @param data MetaData
     * @return 게임 버전
     */
    public static String getAppVersion(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getAppVersion", NcDomain.NcPlatformSdk_GetAppVersion);
        if (!new Validate(data, false).isValid()) {
            return null;
        }
        String appVersion = getAppVersionInternal();
        LogUtils.d(TAG, "getAppVersion[appVersion=%s]", appVersion);
        ApiLogManager.get().end(appVersion, data);
        return appVersion;
    }

    /**
     * Lookup order: first the in-memory value from updateAppVersion, then the preference written
     * by initialize or updateAppVersion, then the package version name. Returns null when no
     * context has been set.
     */
    public static String getAppVersionInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getAppVersion Error : Context is not initialized");
            return null;
        }
        if (!TextUtils.isEmpty(mAppVersion)) {
            return mAppVersion;
        }

        String storedAppVersion = NcPreference.getAppVersion();
        if (!TextUtils.isEmpty(storedAppVersion)) {
            return storedAppVersion;
        }

        return NcDeviceUtils.getAppVersionName(mContext);
    }

    public static String getAppId() {
        return getAppId(null);
    }

    /**
     * 게임의 App ID를 반환한다.
     *
     * @param data MetaData
     * @return 게임의 App ID
     */
    public static String getAppId(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getAppId", NcDomain.NcPlatformSdk_GetAppId);
        // Null when validation fails, and also when no app ID has been set yet.
        if (!new Validate(data, false).isValid()) {
            return null;
        }
        String appId = getAppIdInternal();
        LogUtils.d(TAG, "getAppId[appVersion=%s]", appId);
        ApiLogManager.get().end(appId, data);
        return appId;
    }


    /**
     * 게임의 App Signature를 반환한다.
     *
     * @return 게임의 App Signature
     */
    public static String getAppSignature() {
        return getAppSignature(null);
    }

    /**
     * 게임의 App Signature를 반환한다.
     *
     * @param data MetaData
     * @return 게임의 App Signature
     */
    public static String getAppSignature(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getAppSignature", NcDomain.NcPlatformSdk_GetAppSignature);
        if (!new Validate(data, false).isValid()) {
            return null;
        }
        String appSignature = getAppSignatureInternal();
        // Logs only whether a signature is present, not its text.
        LogUtils.d(TAG, "getAppSignature[hasAppSignature=%b]", !TextUtils.isEmpty(appSignature));
        ApiLogManager.get().end(appSignature, data);
        return appSignature;
    }

    /**
     * 어플리케이션 버전을 업데이트한다.
     *
     * @param appVersion 어플리케이션 버전
     */
    public static void updateAppVersion(String appVersion) {
        updateAppVersion(appVersion, null);
    }

    /**
     * 어플리케이션 버전을 업데이트한다.
     *
     * @param appVersion 어플리케이션 버전
     * @param data       MetaData
     */
    public static void updateAppVersion(String appVersion, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "updateAppVersion", NcDomain.NcPlatformSdk_UpdateAppVersion);

        Validate validate = new Validate(data, false);
        validate.setLog("appVersion=%s", appVersion);
        if (!validate.isValid()) {
            return;
        }

        // A context is required; without one nothing is stored.
        if (!hasContext()) {
            LogUtils.w(TAG, "updateAppVersion Error : Context is not initialized");
            return;
        }
        // Both the in-memory and the stored version are updated, so from here on this value wins
        // over the package version name.
        mAppVersion = appVersion;
        updateAppVersionInternal(appVersion);

        ApiLogManager.get().end(data);
    }

    /**
     * 게임에서 어플리케이션 환경정보를 저장함.
     *
     * @param data 게임에서 관리할 설정정보
     * @return 적용 성공여부
     */
    public static boolean setEnvironment(Map<String, String> data) {
        return setEnvironment(data, null);
    }

    /**
     * 게임에서 어플리케이션 환경정보를 저장함.
     *
     * @param data     게임에서 관리할 설정정보
     * @param metaData MetaData
     * @return 적용 성공여부
     */
    public static boolean setEnvironment(Map<String, String> data, MetaData metaData) {
        metaData = MetaData.get(metaData);
        metaData = metaData.setApiInfo(TAG, "setEnvironment", NcDomain.NcPlatformSdk_SetEnvironment);
        Validate validate = new Validate(metaData, false);
        // A null map is logged as "environment=null" instead of calling toString on it, and is
        // still passed on to NcEnvironment.
        if (data != null) {
            validate.setLog("environment=%s", data.toString());
        } else {
            validate.setLog("environment=null");
        }

        if (!validate.isValid()) {
            return false;
        }

        boolean isSuccess;
        isSuccess = NcEnvironment.get().setEnvironment(data);
        LogUtils.d(TAG, "setEnvironment[isSuccess=%b]", isSuccess);
        ApiLogManager.get().end(isSuccess, metaData);
        return isSuccess;
    }

    public static Map<String, String> getEnvironment() {
        return getEnvironment(null);
    }

    public static Map<String, String> getEnvironment(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getEnvironment", NcDomain.NcPlatformSdk_GetEnvironment);
        if (!new Validate(data, false).isValid()) {
            return null;
        }
        Map<String, String> environment = NcEnvironment.get().getEnvironment();
        LogUtils.d(TAG, "getEnvironment[environment=%s]", environment);
        ApiLogManager.get().end(environment, data);
        return environment;
    }

    /**
     * API를 호출한다.
     *
     * @param httpMethod HTTP 메소드
     * @param path       API 경로
     * @param body       요청 본문
     * @param callback   콜백
     */
    public static void callApi(String httpMethod, String path, JSONObject body, NcCallback callback) {
        callApi(httpMethod, path, body, callback, null);
    }

    /**
     * API를 호출한다.
     *
     * @param httpMethod HTTP 메소드
     * @param path       API 경로
     * @param body       요청 본문
     * @param callback   콜백
     * @param data       MetaData
     */
    public static void callApi(String httpMethod, String path, JSONObject body, NcCallback callback, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "callApi", NcDomain.NcPlatformSdk_CallApi);
        // Wrapped before validation, so a validation failure is also reported through the logging
        // wrapper.
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, data);

        Validate validate = new Validate(callbackRef, data);
        validate.setLog("httpMethod=%s, path=%s, body=%s", httpMethod, path, body);
        // httpMethod and path must be non-empty; body may be null and is passed on as is.
        validate.addValidator(new NotEmptyValidator("httpMethod", httpMethod));
        validate.addValidator(new NotEmptyValidator("path", path));
        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().callApi(httpMethod, path, body, callbackRef, data);
    }

    /**
     * 웹뷰를 연다.
     *
     * @param activity     Activity
     * @param url          Web Link
     * @param authRequired 인증 필요 여부
     * @param externalBrowser 외부 브라우저 사용 여부
     * @param callback     콜백
     */
    public static void openWebView(Activity activity, String url, boolean authRequired, boolean externalBrowser, NcCallback callback) {
        openWebView(activity, url, authRequired, externalBrowser, callback, null);
    }

    /**
     * @param activity     Activity
     * @param url          Web Link
     * @param useOAuth2Api 웹뷰에서 출력되는 컨텐츠에 인증 정보가 필요한 경우 true 설정
     * @param callback     콜백
     * @see #openWebView(Activity, String, boolean, boolean, NcCallback)
     */
    @Deprecated
    public static void openWebView(final Activity activity, String url, boolean useOAuth2Api, final NcCallback callback) {
        openWebView(activity, url, useOAuth2Api, false, callback, null);
    }

    /**
     * 웹뷰를 연다.
     *
     * @param activity        context
     * @param url             웹 페이지의 주소
     * @param authRequired    인증 필요 여부
     * @param externalBrowser 외부 브라우저 사용 여부
     * @param callback        콜백
     * @param data            MetaData
     */
    public static void openWebView(final Activity activity, String url, boolean authRequired, boolean externalBrowser, final NcCallback callback, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "openWebView", NcDomain.NcPlatformSdk_OpenWebView);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, data);

        Validate validate = new Validate(callbackRef, data);
        validate.setLog("url=%s, authRequired=%b, externalBrowser=%b", url, authRequired, externalBrowser);
        // Only the activity is checked; the URL is passed on unchecked and may be null or empty.
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().openWebView(activity, url, authRequired, externalBrowser, callbackRef, data);
    }

    /**
     * 주어진 권한의 허용 여부를 확인하고 결과를 callback 객체를 통해서 전달 합니다.
     *
     * @param activity   체크할 권한을 요청할 액티비티
     * @param permission 확인할 권한
     * @param callback   체크이 완료되었을떄 전달할 콜백 객체
     */
    public static void checkRuntimePermission(final Activity activity, String permission, final NcCallback callback) {
        checkRuntimePermission(activity, permission, callback, null);
    }

    /**
     * 주어진 권한의 허용 여부를 확인하고 결과를 callback 객체를 통해서 전달 합니다.
     *
     * @param activity   체크할 권한을 요청할 액티비티
     * @param permission 확인할 권한
     * @param callback   체크이 완료되었을떄 전달할 콜백 객체
     * @param metaData   MetaData
     */
    public static void checkRuntimePermission(final Activity activity, String permission, final NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData);
        metaData = metaData.setApiInfo(TAG, "checkRuntimePermissions", NcDomain.NcPlatformSdk_CheckRuntimePermission);
        // A single permission is passed on as a one-element array to the multi-permission
        // overload.
        checkRuntimePermissions(activity, new String[]{permission}, callback, metaData);
    }

    /**
     * 여러 권한의 허용 여부를 확인하고 결과를 callback 객체를 통해서 전달 합니다.
     *
     * @param activity    체크할 권한을 요청할 액티비티
     * @param permissions 확인할 권한 목록
     * @param callback    체크이 완료되었을떄 전달할 콜백 객체
     */
    public static void checkRuntimePermissions(final Activity activity, final String[] permissions, final NcCallback callback) {
        checkRuntimePermissions(activity, permissions, callback, null);
    }

    /**
     * 여러 권한의 허용 여부를 확인하고 결과를 callback 객체를 통해서 전달 합니다.
     *
     * @param activity    체크할 권한을 요청할 액티비티
     * @param permissions 확인할 권한 목록
     * @param callback    체크이 완료되었을떄 전달할 콜백 객체
     * @param metaData    MetaData
     */
    public static void checkRuntimePermissions(final Activity activity, final String[] permissions, final NcCallback callback, MetaData metaData) {
        MetaData apiData = MetaData.get(metaData);
        apiData = apiData.setApiInfo(TAG, "checkRuntimePermissions", NcDomain.NcPlatformSdk_CheckRuntimePermissions);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, apiData);

        Validate validate = new Validate(callbackRef, apiData, false);
        if (permissions != null) {
            validate.setLog("permissions=%s", permissions.toString());
        } else {
            validate.setLog("permissions=null");
        }
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotNullValidator("permissions", permissions));
        // Added only for a non-null array, because Arrays.asList on a null array throws before
        // validation could report it.
        if (permissions != null) {
            validate.addValidator(new NotEmptyValidator("permissions", new ArrayList(Arrays.asList(permissions))));
        }
        if (!validate.isValid()) {
            return;
        }

        // 권한 확인에는 전달받은 콜백과 MetaData를 그대로 넘긴다.
        PlatformSdkManager.get().checkPermissions(activity, permissions, callback, metaData);
    }

    /**
     * SSO URL을 생성하여 반환한다.
     *
     * @param url      SSO URL을 만들 대상 경로
     * @param callback 결과값을 전달 받을 listener 객체
     */
    public static void generateSsoUrl(String url, final NcCallback callback) {
        generateSsoUrl(url, callback, null);
    }

    /**
     * SSO URL을 생성하여 반환한다.
     *
     * @param url      SSO URL을 만들 대상 경로
     * @param callback 결과값을 전달 받을 listener 객체
     * @param data     MetaData
     */
    public static void generateSsoUrl(String url, final NcCallback callback, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "generateSsoUrl", NcDomain.NcPlatformSdk_GenerateSsoUrl);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, data);

        Validate validate = new Validate(callbackRef, data);
        validate.setLog("url=%s", url);
        validate.addValidator(new NotEmptyValidator("url", url));
        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().generateSsoUrl(url, callbackRef, data);
    }

    /**
     * 테마 정보를 가져온다.
     *
     * @param callback 결과값을 전달 받을 리스너
     */
    public static void getTheme(final NcCallback callback) {
        getTheme(callback, null);
    }

    /**
     * 테마 정보를 가져온다.
     *
     * @param callback 결과값을 전달 받을 리스너
     * @param data     MetaData
     */
    public static void getTheme(NcCallback callback, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getTheme", NcDomain.NcPlatformSdk_GetTheme);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, data);

        Validate validate = new Validate(callbackRef, data, false);
        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().getTheme(callbackRef, data);
    }

    /**
     * 테마를 설정한다.
     *
     * @param themeType    테마 종류 (0 ~ 1)
     * @param customValues 사용자 지정 값
     */
    public static void setTheme(int themeType, JSONObject customValues) {
        setTheme(themeType, customValues, null);
    }

    /**
     * 테마를 설정한다.
     *
     * @param themeType    테마 종류 (0 ~ 1)
     * @param customValues 사용자 지정 값
     * @param data         MetaData
     */
    public static void setTheme(int themeType, JSONObject customValues, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "setTheme", NcDomain.NcPlatformSdk_SetTheme);

        Validate validate = new Validate(data, false);
        validate.setLog("themeType=%s, customValues=%s", themeType, customValues);
        // Inclusive range: only 0 and 1 pass.
        validate.addValidator(new RangeValidator("themeType", themeType).setMin(0).setMax(1));
        if (!validate.isValid()) {
            return;
        }

        PlatformSdkManager.get().setTheme(themeType, customValues);
        ApiLogManager.get().end(data);
    }

    /**
     * 반복 결제 이벤트 리스너를 설정한다.
     *
     * @param listener 리스너
     */
    public static void setOnPurchaseRepeatedlyEventListener(OnPurchaseRepeatedlyEventListener listener) {
        setOnPurchaseRepeatedlyEventListener(listener, null);
    }

    /**
     * 반복 결제 이벤트 리스너를 설정한다.
     *
     * @param listener 리스너
     * @param data     MetaData
     */
    public static void setOnPurchaseRepeatedlyEventListener(OnPurchaseRepeatedlyEventListener listener, MetaData data) {
        MetaData apiData = MetaData.get(data);
        apiData = apiData.setApiInfo(TAG, "setOnPurchaseRepeatedlyEventListener", NcDomain.NcPlatformSdk_SetOnPurchaseRepeatedlyEventListener);

        Validate validate = new Validate(apiData, false);
        validate.addValidator(new NotNullValidator("onPurchaseRepeatedlyEventListener", listener));
        if (!validate.isValid()) {
            return;
        }

        // 이벤트 수신 시 사용할 MetaData를 설정한다.
        EventReceiverHandler.setPurchaseRepeatedlyEventMeta(MetaData.get(data).setApiInfo(TAG, "onPurchaseRepeatedlyEvent", NcDomain.NcPlatformSdk_OnPurchaseRepeatedlyEvent));
        // A null listener fails validation above and returns early, leaving the previous listener
        // and meta in place.
        EventReceiverHandler.setPurchaseRepeatedlyEventListener(listener);
    }

    /**
     * 웹뷰 이벤트 리스너를 설정한다.
     *
     * @param listener 리스너
     */
    public static void setOnWebViewEventListener(OnWebViewEventListener listener) {
        setOnWebViewEventListener(listener, null);
    }

    /**
     * 웹뷰 이벤트 리스너를 설정한다.
     *
     * @param listener 리스너
     * @param data     MetaData
     */
    public static void setOnWebViewEventListener(OnWebViewEventListener listener, MetaData data) {
        MetaData apiData = MetaData.get(data);
        apiData = apiData.setApiInfo(TAG, "setOnWebViewEventListener", NcDomain.NcPlatformSdk_SetOnWebViewEventListener);

        Validate validate = new Validate(apiData, false);
        validate.addValidator(new NotNullValidator("onWebViewEventListener", listener));
        if (!validate.isValid()) {
            return;
        }

        // 이벤트 수신 시 사용할 MetaData를 설정한다.
        EventReceiverHandler.setWebViewEventMeta(MetaData.get(data).setApiInfo(TAG, "setOnWebViewEventListener", NcDomain.NcplatformSdk_OnWebViewEvent));
        // As with the purchase listener, a null listener leaves the previous listener and meta
        // unchanged.
        EventReceiverHandler.setWebViewEventListener(listener);
    }

    /**
     * 언어를 설정한다.
     *
     * @param languageCode 언어 코드
     */
    public static void setLanguageCode(String languageCode) {
        setLanguageCode(languageCode, null);
    }

    /**
     * @param data MetaData
     */
    public static void setLanguageCode(String languageCode, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "setLanguageCode", NcDomain.NcPlatformSdk_SetLanguageCode);

        Validate validate = new Validate(data, false);
        validate.setLog("languageCode=%s", languageCode);
        if (!validate.isValid()) {
            return;
        }

        setLanguageCodeInternal(languageCode);

        ApiLogManager.get().end(data);
    }

    /**
     * Uses the stored application context; before one is set this only logs a warning.
     */
    static void setLanguageCodeInternal(String languageCode) {
        setLanguageCodeInternal(getApplicationContext(), languageCode);
    }

    static void setLanguageCodeInternal(Context context, String languageCode) {
        if (context == null) {
            LogUtils.w(TAG, "setLanguageCodeInternal Error : Context is not initialized");
            return;
        }
        try {
            // The mapped language only drives the locale. The code exactly as passed is what gets
            // stored and what getLanguageCode later returns.
            String language = LanguageUtils.getSupportedLanguage(languageCode);
            // Stored before the resources are updated. If a later step throws, the preference is
            // already changed but the resources keep the old locale.
            NcPreference.putLanguageCode(languageCode);
            Resources res = context.getResources();
            res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            Locale locale = LanguageUtils.getLocaleFromSupportedLanguage(language);
            conf.setLocale(locale);
            // A new localized context is created and handed to ResourceUtils; the application
            // context itself keeps its own locale.
            Context localizedContext = context.createConfigurationContext(conf);
            ResourceUtils.setResource(localizedContext);

            LogUtils.d(TAG, "setLanguageCodeInternal locale : " + languageCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "setLanguageCodeInternal Exception : " + e.toString());
        }
    }

    public static String getLanguageCode() {
        return getLanguageCode(null);
    }

    public static String getLanguageCode(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getLanguageCode", NcDomain.NcPlatformSdk_GetLanguageCode);
        if (!new Validate(data, false).isValid()) {
            return null;
        }

        // Checked here as well, so the public getter returns null without a context instead of the
        // internal "en-US" default.
        if (!hasContext()) {
            LogUtils.w(TAG, "getLanguageCode Error : Context is not initialized");
            return null;
        }

        String languageCode = getLanguageCodeInternal();
        LogUtils.d(TAG, "getLanguageCode[languageCode=%s]", languageCode);
        ApiLogManager.get().end(languageCode, data);
        return languageCode;
    }

    /**
     * Never returns null: both a missing context and an empty preference fall back to "en-US".
     */
    public static String getLanguageCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getLanguageCode Error : Context is not initialized");
            return "en-US";
        }

        // 저장된 언어 설정을 리턴함.
        String languageCode = NcPreference.getLanguageCode();
        if (TextUtils.isEmpty(languageCode))
            return "en-US";
        else
            return languageCode;
    }

    /**
     * @see #refreshCountryCode()
     */
    public static String getCountryCode() {
        return getCountryCode(null);
    }

    /**
     * @see #refreshCountryCode()
     */
    public static String getCountryCode(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "getCountryCode", NcDomain.NcPlatformSdk_GetCountryCode);
        if (!new Validate(data, false).isValid()) {
            return null;
        }

        if (!hasContext()) {
            LogUtils.w(TAG, "getCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = getCountryCodeInternal();

        LogUtils.d(TAG, "getCountryCode[countryCode=%s]", countryCode);
        ApiLogManager.get().end(countryCode, data);
        return countryCode;
    }

    /**
     * The cached preference is used first; the device is queried only when it is empty. Null when
     * there is no context or the query yields nothing.
     */
    public static String getCountryCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getCountryCode Error : Context is not initialized");
            return null;
        }
        String countryCode = NcPreference.getCountryCode();

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = refreshCountryCodeInternal();
        }

        LogUtils.d(TAG, "getCountryCode{countryCode=%s}", countryCode);
        return countryCode;
    }

    /**
     * 국가 코드를 갱신하고 반환한다.
     */
    public static String refreshCountryCode() {
        return refreshCountryCode(null);
    }

    /**
     * 국가 코드를 갱신하고 반환한다.
     */
    public static String refreshCountryCode(MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "refreshCountryCode", NcDomain.NcPlatformSdk_RefreshCountryCode);
        if (!new Validate(data, false).isValid()) {
            return null;
        }

        if (!hasContext()) {
            LogUtils.w(TAG, "refreshCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = refreshCountryCodeInternal();
        LogUtils.d(TAG, "refreshCountryCode[refreshCountryCode=%s]", countryCode);
        ApiLogManager.get().end(countryCode, data);
        return countryCode;
    }

    /**
     * Only a non-empty result is persisted. An empty or failed lookup keeps the previously cached
     * code while still returning the new null or empty value.
     */
    public static String refreshCountryCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "refreshCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = null;
        try {
            countryCode = Utils.getCountryCode(getApplicationContext());
            if (!TextUtils.isEmpty(countryCode)) {
                NcPreference.putCountryCode(countryCode);
            }
        } catch (Exception e) {
            // If the lookup throws, null is returned and the stored code is unchanged.
            LogUtils.e(TAG, "refreshCountryCode Exception : ", e);
        }
        LogUtils.d(TAG, "refreshCountryCode{countryCode=%s}", countryCode);
        return countryCode;
    }

    private static boolean hasContext() {
        return mContext != null;
    }

    /**
     * 결제 완료 시 강제로 에러를 발생시킬지 설정한다.
     * (디버그 모드 일때만 사용, 디버그 아닐때는 무조건 false 리턴함.)
     *
     * @param forceErrorPayComplete Error 발생시 pay intent complete 시킬지 여부
     */
    public static void setForceErrorPayComplete(boolean forceErrorPayComplete) {
        // Stored whatever the build type; the debug-mode gate is applied only when the flag is
        // read through isForceErrorPayComplete. The try only guards the log call.
        FORCE_ERROR_PAY_COMPLETE = forceErrorPayComplete;
        try {
            LogUtils.force(TAG, "setForceErrorPayComplete[forceErrorPayComplete=%s, isDebugMode=%s]",
                    forceErrorPayComplete, NcDeviceUtils.isDebugMode(mContext));
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
        }
    }

    /**
     * 초기화 후 디버그 모드일 때만 설정값을 반환한다.
     */
    static boolean isForceErrorPayComplete() throws Exception {
        // Returns false before initialization, without a context, or outside debug mode, whatever
        // flag was set.
        if (mInitialized && mContext != null) {
            if (NcDeviceUtils.isDebugMode(mContext)) {
                return FORCE_ERROR_PAY_COMPLETE;
            }
        }
        return false;
    }

    /**
     * 해당 객체가 null인지 체크.
     *
     * @param obj       해당 객체
     * @param paramName 오브젝트명(약자)
     * @throws NullPointerException obj가 null일 경우 발생
     */
    public static void notNull(Object obj, String paramName) {
        // Throws rather than returning a result; notNullOrEmpty below throws
        // IllegalArgumentException for both null and "".
        if (obj == null) {
            throw new NullPointerException("Parameter '" + paramName + "' cannot be null.");
        }
    }

    /**
     * 해당 문자열이 null 또는 빈 문자열인지 체크.
     *
     * @param str       해당 문자열
     * @param paramName 오브젝트명(약자)
     * @throws IllegalArgumentException 빈 문자열 또는 null값이 입력된 경우
     */
    public static void notNullOrEmpty(String str, String paramName) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Parameter '" + paramName + "' cannot be null or empty.");
        }
    }

    /**
     * 전달받은 Context의 Application Context를 설정한다.
     *
     * @param context Context (Application)
     */
    public static void setApplicationContext(Context context) {
        setApplicationContext(context, null);
    }

    /**
     * 전달받은 Context의 Application Context를 설정한다.
     *
     * @param context Context (Application)
     * @param data    MetaData
     */
    public static void setApplicationContext(Context context, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "setApplicationContext", NcDomain.NcPlatformSdk_SetApplicationContext);

        Validate validate = new Validate(data, false);
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid()) {
            return;
        }

        setApplicationContextInternal(context);

        ApiLogManager.get().end(data);
    }

    /**
     * SDK Log 출력 여부를 설정한다.
     *
     * @param isShow SDK Log 출력 여부
     */
    public static void setEnableLog(boolean isShow) {
        setEnableLog(isShow, null);
    }

    /**
     * SDK Log 출력 여부를 설정한다.
     *
     * @param isShow SDK Log 출력 여부
     * @param data   MetaData
     */
    public static void setEnableLog(boolean isShow, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "setEnableLog", NcDomain.NcPlatformSdk_SetEnableLog);

        Validate validate = new Validate(data, false);
        validate.setLog("isShow=%b", isShow);
        if (!validate.isValid()) {
            return;
        }

        NcEnvironment.get().setEnableLog(isShow);
        ApiLogManager.get().end(data);
    }

    /**
     * 약관 동의 UI 노출 기능
     *
     * @param activity    해당 activity
     * @param displayType 노출 형태
     * @param params      추가 파라미터
     * @param callback    콜백
     */
    public static void showAgreement(Activity activity, int displayType, Map<String, String> params, NcCallback callback) {
        showAgreement(activity, displayType, params, callback, null);
    }

    /**
     * 약관 동의 UI 노출 기능
     *
     * @param activity    해당 activity
     * @param displayType 노출 형태
     * @param params      추가 파라미터
     * @param callback    콜백
     * @param data        MetaData
     */
    public static void showAgreement(Activity activity, int displayType, Map<String, String> params, NcCallback callback, MetaData data) {
        data = MetaData.get(data);
        data = data.setApiInfo(TAG, "showAgreement", NcDomain.NcPlatformSdk_ShowAgreement);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, data);

        Validate validate = new Validate(callbackRef, data, false);
        validate.setLog("displayType=%d, urls=%s", displayType, params);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }
        // The domain is looked up by the name setApiInfo stored. It must match an NcDomain
        // constant exactly, or valueOf throws IllegalArgumentException.
        NcDomain domain = NcDomain.valueOf(data.getApiDomain());
        // When this API is already marked busy, the callback is handed to the check and the call
        // stops here.
        if (Utils.checkApiStatusBusy(domain, callbackRef)) {
            return;
        }
        // Only the wrapped callback is passed on, so the busy release for this domain is tied to
        // that callback being invoked.
        final NcCallback wrapCallback = Utils.wrapForReleaseApiStatusBusy(domain, callbackRef);
        AgreementManager.get().showAgreement(activity, displayType, params, wrapCallback, data);
    }


}
