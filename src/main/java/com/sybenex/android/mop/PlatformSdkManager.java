/*
 * Holds SDK-wide state shared by the platform calls: a lazily filled advertising ID and its
 * permission flag, the theme the game sets, and the persisted SDK version history. Calls that take
 * an NcCallback answer in one of three ways: directly, through resultListener after an HTTP
 * request, or through an InternalCallback registered before a web view activity starts. The theme
 * stored by setTheme is read back by getTheme and is added to every web page's parameters by
 * getWebExtraParams. get() creates the single instance with double-checked locking.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NcPlatformSdk 의 공통 기능: 광고 ID 캐시, SDK 버전 이력, 저장된 국가 코드 이전, API 직접 호출, 웹뷰,
 * 권한 확인, SSO URL, 테마, 웹 페이지에 붙일 공통 파라미터.
 */
public class PlatformSdkManager extends BaseManager {
    private static final String TAG = PlatformSdkManager.class.getSimpleName();
    private static final String SSO_PATH = "/sso";

    private static PlatformSdkManager mInstance = null;

    private String mCachedAdid;
    private Boolean mCachedAdidPermission;
    private int mThemeType = 0;
    private JSONObject mThemeCustomValues;

    private PlatformSdkManager() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops a thread that
     * waited on the lock from creating a second instance.
     */
    public static PlatformSdkManager get() {
        if (mInstance == null) {
            synchronized (PlatformSdkManager.class) {
                if (mInstance == null) {
                    mInstance = new PlatformSdkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 조회가 끝난 광고 ID. 아직 없으면 조회를 시작하고 null 을 반환한다.
     */
    String getCachedAdid() {
        // Only a null cache starts a lookup. A failed lookup leaves the cache null, so a later
        // call asks again.
        if (mCachedAdid == null) {
            NcUtil.getAdvertisingIdInternal(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    if (result.isSucceed()) {
                        mCachedAdid = result.getData().optString("adid");
                    }
                }
            });
        }
        // Returns the cache as it is at this moment, so the caller sees the ID only after a lookup
        // has stored it.
        return mCachedAdid;
    }

    /**
     * 앱이 광고 ID 권한을 선언했는지. 처음 부를 때 확인해 둔다.
     */
    Boolean getCachedAdidPermission() {
        // A Boolean rather than a boolean, so null means not checked yet. optBoolean gives false
        // when the key is absent.
        if (mCachedAdidPermission == null) {
            Utils.hasAdidPermission(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    mCachedAdidPermission = result.getData().optBoolean("has_adid_permission");
                }
            });
        }
        return mCachedAdidPermission;
    }

    /**
     * SDK 버전이 바뀌었으면 현재 버전으로 갱신하고 이력에 (바뀐 시각, 버전)을 남긴다.
     */
    void checkAndUpdateSdkVersionHistory() {
        String sdkVersion = NcPlatformSdk.getSdkVersionInternal();
        // TextUtils.equals treats two nulls as equal, so a null SDK version with nothing stored
        // adds no history entry.
        if (TextUtils.equals(NcPreference.getCurrentSdkVersion(), sdkVersion)) {
            return;
        }
        LongSparseArray<String> history = NcPreference.getSdkVersionHistory();
        // The history is keyed by the time in milliseconds and saved back whole. The current
        // version is written last, so the check above stops repeat entries.
        history.put(System.currentTimeMillis(), sdkVersion);
        NcPreference.putSdkVersionHistory(history);
        NcPreference.putCurrentSdkVersion(sdkVersion);
    }

    /**
     * 예전에는 국가 선택을 enum 이름(GLOBAL, NCT …)으로 저장했다. 그런 값을 국가 코드(ZZ, TW …)로 바꾼다.
     */
    void migrateCountryCodeType() {
        String stored = NcPreference.getMultinationalLoginCountryCode();
        // A stored value that equals a constant's name is replaced by that constant's
        // getCountryCode(). A value that matches no name is left unchanged.
        for (MultinationalCountryCodeType type : MultinationalCountryCodeType.values()) {
            if (type.name().equals(stored)) {
                NcPreference.putMultinationalLoginCountryCode(type.getCountryCode());
                return;
            }
        }
    }

    /**
     * API GATE 의 path 를 호출한다. 세션이 있으면 세션 토큰, 없으면 앱 토큰을 쓴다. 성공하면 응답 본문을 전달한다.
     */
    void callApi(String httpMethod, String path, JSONObject body, final NcCallback callback, final MetaData metaData) {
        int method;
        // Locale.US keeps the upper-casing independent of the device locale. "post" and "Post"
        // both map to POST, and anything else, such as "PATCH", answers INVALID_PARAMETER without
        // sending a request.
        switch (httpMethod.toUpperCase(Locale.US)) {
            case "GET": method = Request.Method.GET; break;
            case "POST": method = Request.Method.POST; break;
            case "PUT": method = Request.Method.PUT; break;
            case "DELETE": method = Request.Method.DELETE; break;
            default:
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER,
                        "Unsupported httpMethod: " + httpMethod));
                return;
        }
        String session = NcPreference.getSession();
        // A null or empty session falls back to an app token with no value.
        NcAccessToken token = TextUtils.isEmpty(session)
                ? new NcAccessToken(NcAccessToken.Type.APP, null)
                : new NcAccessToken(NcAccessToken.Type.SESSION, session);
        new NcHttpRequest(method, path, body, token, resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * SDK 웹뷰로 url 을 연다(authRequired 면 SSO 로 로그인 상태를 넘긴다). 웹뷰가 닫히면 성공.
     * externalBrowser 면 외부 브라우저로 연다.
     */
    void openWebView(Activity activity, String url, boolean authRequired, boolean externalBrowser,
                     final NcCallback callback, final MetaData metaData) {
        if (externalBrowser) {
            startExternalBrowser(activity, url, callback, metaData);
            return;
        }
        // The callback is registered before the activity starts, so it exists when the web view
        // answers. data[0] equal to true means success, and an HttpResponse in data[1] carries the
        // server error.
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW, new InternalCallback() {
            @Override
            public Object callback(Object... data) {
                // Boolean.TRUE.equals treats a null first value as failure, not as an exception.
                if (Boolean.TRUE.equals(data[0])) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                } else if (data.length > 1 && data[1] instanceof HttpResponse) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), (HttpResponse) data[1]));
                } else {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN));
                }
                return null;
            }
        });
        Bundle bundle = new Bundle();
        // The bundle carries the url, the auth flag and the metaData under the fragment's own
        // keys. metaData goes in as a Serializable so it can travel to the new activity.
        bundle.putInt("extra_action", Constants.WebView.ACTION_CUSTOM_URL);
        bundle.putString(NcWebViewFragment.EXTRA_KEY_CUSTOM_URL, url);
        bundle.putBoolean(NcWebViewFragment.EXTRA_KEY_CUSTOM_AUTH_REQUIRED, authRequired);
        bundle.putSerializable(NcWebViewFragment.EXTRA_KEY_CUSTOM_METADATA, metaData);
        Utils.startNcActivity(activity, NcWebViewFragment.class, bundle);
    }

    void startExternalBrowser(Activity activity, String url, NcCallback callback, MetaData metaData) {
        try {
            // Success here only means that some activity accepted the view intent. Nothing reports
            // when the page is later closed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            callback.onCompleted(NcResultBuilder.buildSuccess());
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no installed app handles the url. It is answered as
            // BROWSER_NOT_FOUND with the exception text.
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.BROWSER_NOT_FOUND, e.toString()));
        }
    }

    /**
     * 권한마다 허용 여부를 확인해 {granted: [...], denied: [...], is_granted_all} 로 전달한다. 요청은 하지 않는다.
     */
    void checkPermissions(Activity activity, String[] permissions, NcCallback callback, MetaData metaData) {
        JSONArray granted = new JSONArray();
        JSONArray denied = new JSONArray();
        // Example: CAMERA granted and RECORD_AUDIO denied give granted [CAMERA], denied
        // [RECORD_AUDIO] and is_granted_all false. An empty array gives two empty lists and true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.put(permission);
            } else {
                denied.put(permission);
            }
        }
        NcJSONObject data = new NcJSONObject();
        data.put("granted", granted);
        data.put("denied", denied);
        data.put("is_granted_all", denied.length() == 0);
        // A null callback is accepted: the permissions are still checked, and nothing is answered.
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(data));
        }
    }

    /**
     * 로그인 세션의 authn token 을 받아 {sso_url} 을 만든다.
     */
    void generateSsoUrl(final String url, final NcCallback callback, final MetaData metaData) {
        AuthManager.get().authnToken(NcEnvironment.get().getPlayncAppId(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = new NcJSONObject();
                // Only the token is taken from the response. The caller's url is joined in by
                // getSsoUrl, and errors come back as the server's HttpResponse.
                data.put("sso_url", getSsoUrl(response.getData().optString("authn_token"), url));
                callback.onCompleted(NcResultBuilder.buildSuccess(data));
            }

            @Override
            public void onError(HttpResponse response) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
            }
        }, metaData);
    }

    /**
     * "{login_web_url}/sso?authn_token=…&return_url=…": 웹 로그인 서버가 토큰으로 로그인한 뒤 return_url 로 보낸다.
     */
    String getSsoUrl(String authnToken, String url) {
        // Utils.addParameterToUrl joins both values onto the login web URL with /sso appended.
        Map<String, String> params = new HashMap<>();
        params.put("authn_token", authnToken);
        params.put("return_url", url);
        return Utils.addParameterToUrl(NcEnvironment.get().getLoginWebUrl() + SSO_PATH, params);
    }

    void getTheme(NcCallback callback, MetaData metaData) {
        NcJSONObject data = new NcJSONObject();
        // Before setTheme is ever called, mThemeType is 0 and mThemeCustomValues is null.
        data.put("theme_type", mThemeType);
        data.put("custom_values", mThemeCustomValues);
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    void setTheme(int themeType, JSONObject customValues) {
        // The JSONObject is kept by reference, so getTheme answers whatever the caller's object
        // holds at that time.
        mThemeType = themeType;
        mThemeCustomValues = customValues;
    }

    /**
     * SDK 가 여는 웹 페이지에 붙이는 공통 파라미터: 언어, 플랫폼, SDK 와 앱 버전, 테마.
     */
    public Map<String, String[]> getWebExtraParams() {
        // A new map is built on every call, so getWebExtraParamsForCustomerService can add keys
        // without changing what other callers get. Each value is a one-element array.
        Map<String, String[]> params = new HashMap<>();
        params.put("lang", new String[]{NcPlatformSdk.getLanguageCodeInternal()});
        params.put("platform", new String[]{"android"});
        params.put("sdk_version", new String[]{NcPlatformSdk.getSdkVersionInternal()});
        params.put("app_version", new String[]{NcPlatformSdk.getAppVersionInternal()});
        // The theme number from setTheme, as text, for example "0" before any call.
        params.put("theme", new String[]{String.valueOf(mThemeType)});
        return params;
    }

    /**
     * 고객 센터 페이지용: 공통 파라미터에 앱 ID 와 국가를 더한다.
     */
    public Map<String, String[]> getWebExtraParamsForCustomerService() {
        Map<String, String[]> params = getWebExtraParams();
        params.put("app_id", new String[]{NcPlatformSdk.getAppIdInternal()});
        params.put("country", new String[]{Utils.getCountryCode(NcPlatformSdk.getApplicationContext())});
        return params;
    }
}
