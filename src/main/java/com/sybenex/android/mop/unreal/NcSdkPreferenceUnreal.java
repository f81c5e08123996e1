/*
 * Wraps NcSdkPreference's marketing-info calls for native callers. Each method parses a JSON
 * params string for metadata, calls NcSdkPreference synchronously on the calling thread and
 * returns its answer directly, with no posting to another thread and no callback.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcSdkPreference;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 언리얼 연동을 위한 래퍼 클래스입니다.
 */
public class NcSdkPreferenceUnreal {
    private static final String TAG = NcSdkPreferenceUnreal.class.getSimpleName();

    /**
     * MarketingInfo 설정
     * @param activity
     * @param jsonParamsString
     */
    public boolean setMarketingInfo(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "setEnvironment setMarketingInfo Start : Params : "+ jsonParamsString);

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            JSONObject marketingInfoObj = sdkParams.getJSONObject("marketingInfo");

            // The marketingInfo object is converted to a map of strings before it is stored; if
            // the marketingInfo key cannot be read, the store is skipped.
            Map<String, String> marketingInfo = JsonUtils.getStringMapFromJsonObject(marketingInfoObj);

            LogUtils.d("DEBUG", "NcSdkPreferenceUnreal setMarketingInfo End");

            return NcSdkPreference.setMarketingInfo(marketingInfo, sdkParams.getMetaData());

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        // This is reached only when parsing fails. It gives the same false that
        // NcSdkPreference.setMarketingInfo may return, so the caller cannot tell the two cases
        // apart.
        return false;
    }

    /**
     * MarketingInfo 설정값 삭제
     * @param activity
     * @param jsonParamsString
     */
    public boolean clearMarketingInfo(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSdkPreferenceUnreal clearMarketingInfo Start : Params : "+ jsonParamsString);

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            // Only metadata is read from the params, and a parse failure returns false without
            // clearing anything.
            return NcSdkPreference.clearMarketingInfo(sdkParams.getMetaData());

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return false;
    }

    /**
     * MarketingInfo 가져오기
     * @param activity
     * @param jsonParamsString
     */
    public String getMarketingInfo(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSdkPreferenceUnreal getMarketingInfo Start : Params : "+ jsonParamsString);

        Map<String, String> marketingInfo;
        // result starts empty, so a parse failure returns an empty string rather than a JSON
        // object. On success the string is the map serialized as a JSON object, for example
        // {"k":"v"}.
        String result = "";

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            marketingInfo = NcSdkPreference.getMarketingInfo(sdkParams.getMetaData());

            result = new JSONObject(marketingInfo).toString();

            LogUtils.d("DEBUG", "NcSdkPreferenceUnreal getMarketingInfo End");

            return result;

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return result;
    }



    private native static void nativeCallback(String callbackId, String result);
}
