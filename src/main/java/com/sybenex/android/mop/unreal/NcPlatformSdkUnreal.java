/*
 * Bridges calls from the native Unreal layer into NcPlatformSdk. Each public method parses its
 * JSON parameter string with SdkParams, pulls out the fields it needs plus the metadata, and calls
 * the matching NcPlatformSdk method. Methods that take a callbackId answer later through
 * nativeCallback with the result's JSON, or with an INVALID_PARAMETER error for that method's
 * NcDomain when parsing fails; several of them first post their work to the UI thread. Getter
 * methods return a string or boolean directly, with "" or false standing for both a null result
 * and a parse failure. setOnWebViewEventListener relays web view events to nativeWebViewEvent, and
 * the class keeps no per-call state.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.OnWebViewEventListener;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields besides TAG. The synchronized methods (initialize, setLanguageCode, setTheme,
 * updateAppVersion) all lock this instance, so concurrent calls to them run one at a time.
 */
public class NcPlatformSdkUnreal
{
    /**
     * Prefixes every log line so the output of this bridge can be told apart from the SDK's own
     * logs.
     */
    private static final String TAG = NcPlatformSdkUnreal.class.getSimpleName();

    /**
     * Parsing and the SDK call are posted to the UI thread, so this returns before any result
     * exists. The result comes back later through nativeCallback under callbackId. If the JSON
     * fails to parse, an INVALID_PARAMETER error is sent for that callbackId.
     */
    public void callApi(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " callApi Start with Params :" + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    final SdkParams sdkParams   = new SdkParams(jsonParamsString);
                    // http_method is a numeric code that the switch below turns into the verb
                    // string NcPlatformSdk.callApi expects.
                    final int httpMethod        = sdkParams.getInt("http_method");
                    final String path           = sdkParams.getString("path");

                    // body stays null unless SdkParams reports the key as non-null, so a call
                    // without a body forwards null rather than an empty object.
                    JSONObject body = null;
                    if (!sdkParams.isNull("body"))
                    {
                        body = sdkParams.getJsonObject("body");
                    }

                    // Any http_method outside 0 to 4 matches no case and leaves this empty string,
                    // which is passed on to callApi unchanged.
                    String strHttpMethod = "";

                    // Example: {"http_method":2,"path":"/x"} gives strHttpMethod "patch", while
                    // {"http_method":1} gives "post".
                    switch (httpMethod)
                    {
                        case 0:
                            strHttpMethod = "get";
                            break;

                        case 1:
                            strHttpMethod = "post";
                            break;

                        case 2:
                            strHttpMethod = "patch";
                            break;

                        case 3:
                            strHttpMethod = "delete";
                            break;

                        case 4:
                            strHttpMethod = "put";
                            break;
                    }

                    // The anonymous callback keeps callbackId, so when the SDK completes, its
                    // result JSON goes back under the same id the native caller supplied. The
                    // "End" log line is written only at that point, not when this method returns.
                    NcPlatformSdk.callApi(strHttpMethod, path, body, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            nativeCallback(callbackId, ncResult.toJsonString());
                            LogUtils.d("DEBUG", TAG + " callApi End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_CallApi.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
    /**
     * Runs the same way as callApi: it is posted to the UI thread and answered through
     * nativeCallback. The activity is handed to the SDK along with the "permissions" string array.
     * A parse failure, including a missing "permissions" key, is reported with the
     * CheckRuntimePermissions domain.
     */
    public void checkRuntimePermissions(final String callbackId, final Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " checkRuntimePermissions Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    final String[] permissions = sdkParams.getStringArray("permissions");

                    NcPlatformSdk.checkRuntimePermissions(activity, permissions, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_CheckRuntimePermissions.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
    /**
     * Synchronous: it returns the SDK's app id on the calling thread. If the parameters fail to
     * parse, the exception is only logged and "" is returned, so the caller cannot tell a parse
     * failure from an empty id.
     */
    public String getAppId(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getAppId Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.getAppId(sdkParams.getMetaData());

            // A null from the SDK becomes "", so the native side always receives a non-null
            // string.
            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }
    /**
     * Follows getAppId: it returns the SDK's app signature, or "" for a null result or a parse
     * failure.
     */
    public String getAppSignature(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getAppSignature Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.getAppSignature(sdkParams.getMetaData());
            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }
    /**
     * Follows getAppId: it returns the SDK's app version, or "" for a null result or a parse
     * failure.
     */
    public String getAppVersion(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getAppVersion Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.getAppVersion(sdkParams.getMetaData());
            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }

    /**
     * Follows getAppId: it returns the cached country code from the SDK, or "" for a null result
     * or a parse failure.
     */
    public String getCountryCode(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getCountryCode Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.getCountryCode(sdkParams.getMetaData());

            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }
    /**
     * Returns the SDK's environment map serialized as one JSON object string, so the native side
     * can parse every key at once. On a parse failure it returns "" instead.
     */
    public String getEnvironment(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getEnvironment Start : Params : " + jsonParamsString);

        String stringJson = "";
        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            Map<String, String> environment = NcPlatformSdk.getEnvironment(sdkParams.getMetaData());

            // Each map entry becomes a string field. Example: a map {region=eu, stage=dev} gives
            // {"region":"eu","stage":"dev"}; key order is not guaranteed.
            stringJson = new JSONObject(environment).toString();

            LogUtils.d("DEBUG", TAG + " getEnvironment End");
        }catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return stringJson;
    }
    /**
     * Follows getAppId: it returns the SDK's current language code, or "" for a null result or a
     * parse failure.
     */
    public String getLanguageCode(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getLanguageCode Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.getLanguageCode(sdkParams.getMetaData());

            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }
    /**
     * Follows getAppId: it returns the SDK's version string, or "" for a null result or a parse
     * failure.
     */
    public String getSdkVersion(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getPluginVersion Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.getSdkVersion(sdkParams.getMetaData());

            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }

    /**
     * Posted to the UI thread like callApi. Only the metadata is read from the parameters, and the
     * theme arrives later through nativeCallback under callbackId. A parse failure is reported
     * with the GetTheme domain.
     */
    public void getTheme(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getTheme Start : Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcPlatformSdk.getTheme(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_GetTheme.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
    /**
     * Runs on the calling thread. appId, appSignature and appVersion are all required, and any
     * missing key sends an INVALID_PARAMETER error with the Initialize domain instead of calling
     * the SDK. The reply is sent as soon as NcPlatformSdk.initialize returns.
     */
    public synchronized void initialize(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " Initialize Start with Params : " + jsonParamsString);
        try
        {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            final String appId          = sdkParams.getString("appId");
            final String appSignature   = sdkParams.getString("appSignature");
            final String appVersion     = sdkParams.getString("appVersion");

            NcPlatformSdk.initialize(activity, appId, appSignature, appVersion, sdkParams.getMetaData());

            // "{}" is the empty success payload. It is sent right after the SDK call returns, so
            // it does not wait for any work the SDK may have started.
            nativeCallback(callbackId, "{}");

            LogUtils.d("DEBUG", TAG + " Initialize End");
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_Initialize.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }
    /**
     * Posted to the UI thread so the web view or browser can be opened from activity. url,
     * authRequired and externalBrowser must all be present, or an error with the OpenWebView
     * domain is sent. The result arrives through nativeCallback once the SDK completes.
     */
    public void openWebView(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " openWebView Start with Params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final String url = sdkParams.getString("url");
                    final boolean authRequired = sdkParams.getBoolean("authRequired");
                    final boolean externalBrowser = sdkParams.getBoolean("externalBrowser");

                    NcPlatformSdk.openWebView(activity, url, authRequired, externalBrowser, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_OpenWebView.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
    /**
     * Synchronous like getCountryCode, but it asks the SDK to refresh the country code. It returns
     * "" when the result is null or the parameters fail to parse.
     */
    public String refreshCountryCode(Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " refreshCountryCode Start : Params : " + jsonParamsString);

        String result = "";

        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcPlatformSdk.refreshCountryCode(sdkParams.getMetaData());

            if (result == null)
                result = "";
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return result;
    }

    /**
     * Runs on the calling thread. The boolean "isShow" is required and is passed to the SDK to
     * switch logging. The reply is "{}" on success or an error with the SetEnableLog domain.
     */
    public void setEnableLog(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " setEnableLog Start with Params : " + jsonParamsString);
        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);

            final boolean isShow = sdkParams.getBoolean("isShow");

            NcPlatformSdk.setEnableLog(isShow, sdkParams.getMetaData());

            nativeCallback(callbackId, "{}");
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_SetEnableLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }

    /**
     * Returns the SDK's boolean result. If "environment" is missing or the parameters fail to
     * parse, it returns false without calling the SDK.
     */
    public boolean setEnvironment(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " setEnvironment Start : Params : " + jsonParamsString);

        boolean bResult = false;

        try {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);

            JSONObject environmentObject = sdkParams.getJSONObject("environment");
            // JsonUtils turns the nested JSON object into a Map<String, String>, which is the form
            // NcPlatformSdk.setEnvironment takes.
            Map<String, String> envMap = JsonUtils.getStringMapFromJsonObject(environmentObject);

            LogUtils.d("DEBUG", TAG + " setEnvironment End");

            bResult = NcPlatformSdk.setEnvironment(envMap, sdkParams.getMetaData());
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return bResult;
    }

    /**
     * Runs on the calling thread. "languageCode" is required, and "{}" is sent only after
     * NcPlatformSdk.setLanguageCode has returned.
     */
    public synchronized void setLanguageCode(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " setLanguageCode Start with Params : " + jsonParamsString);
        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);

            final String languageCode = sdkParams.getString("languageCode");

            NcPlatformSdk.setLanguageCode(languageCode, sdkParams.getMetaData());

            nativeCallback(callbackId, "{}");

            LogUtils.d("DEBUG", TAG + " setLanguageCode End");
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_SetLanguageCode.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }
    /**
     * Registers a listener on the UI thread and takes no callbackId, because one registration can
     * report many events. Each custom value event is wrapped by Utils.toWebViewEventJsonString
     * with the type "custom_value" and pushed to nativeWebViewEvent.
     */
    public void setOnWebViewEventListener(Activity activity)
    {
        LogUtils.d("DEBUG", TAG + " setOnWebViewEventListener Start");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NcPlatformSdk.setOnWebViewEventListener(new OnWebViewEventListener() {
                    @Override
                    public void onCustomValueEvent(String customValue) {
                        nativeWebViewEvent(Utils.toWebViewEventJsonString("custom_value", customValue));
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread. "themeType" is a required int, and "customValues" is optional.
     * The reply is "{}" after the SDK call, or an error with the SetTheme domain.
     */
    public synchronized void setTheme(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " setTheme Start with Params : " + jsonParamsString);
        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);

            final int themeType = sdkParams.getInt("themeType");

            JSONObject customValuesObject = null;

            // When SdkParams reports "customValues" as null, customValuesObject stays null and
            // null is what setTheme receives.
            if (!sdkParams.isNull("customValues"))
            {
                customValuesObject = sdkParams.getJSONObject("customValues");
            }

            NcPlatformSdk.setTheme(themeType, customValuesObject, sdkParams.getMetaData());

            nativeCallback(callbackId, "{}");

            LogUtils.d("DEBUG", TAG + " setTheme End");
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_SetTheme.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }

    /**
     * Posted to the UI thread because the agreement screen is shown on activity. The result is
     * returned through nativeCallback once the SDK completes.
     */
    public void showAgreement(final String callbackId, final Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " showAgreement Start with Params :" + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // The plugin's camelCase keys are renamed to the snake_case keys the SDK
                    // reads, e.g. termsUrl becomes terms_url. All three URLs must be present, or
                    // parsing fails and an INVALID_PARAMETER error is sent.
                    Map<String, String> additionalUrlMap = new HashMap<>();

                    // displayType is read before the URLs, so a missing displayType also ends in
                    // the INVALID_PARAMETER reply.
                    final int displayType = sdkParams.getInt("displayType");
                    additionalUrlMap.put("terms_url", sdkParams.getString("termsUrl"));
                    additionalUrlMap.put("privacy_url", sdkParams.getString("privacyUrl"));
                    additionalUrlMap.put("additional_url", sdkParams.getString("additionalUrl"));

                    NcPlatformSdk.showAgreement(activity, displayType, additionalUrlMap, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            nativeCallback(callbackId, ncResult.toJsonString());
                            LogUtils.d("DEBUG", TAG + " showAgreement End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_ShowAgreement.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Runs on the calling thread. "appVersion" is required and is passed to the SDK, after which
     * the reply "{}" is sent.
     */
    public synchronized void updateAppVersion(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " updateAppVersion Start with Params : " + jsonParamsString);
        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);

            final String appVersion = sdkParams.getString("appVersion");

            NcPlatformSdk.updateAppVersion(appVersion, sdkParams.getMetaData());

            nativeCallback(callbackId, "{}");

            LogUtils.d("DEBUG", TAG + " updateAppVersion End");
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPlatformSdk_UpdateAppVersion.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }
    /**
     * Implemented in native code and declared static, so callbacks can use it from any thread
     * without an instance. callbackId is the caller's own token, returned so it can match each
     * reply to its request.
     */
    private static native void nativeCallback(String callbackId, String resultJson);
    /**
     * Implemented in native code; it receives one JSON string per web view event, with no
     * callbackId.
     */
    private static native void nativeWebViewEvent(String eventJson);
}
