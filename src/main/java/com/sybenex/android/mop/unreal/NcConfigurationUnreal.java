/*
 * Exposes NcConfiguration to native code through a mix of synchronous and asynchronous calls.
 * getConfigurationServerUrl and setConfigurationServerUrl run on the calling thread: the getter
 * returns its URL directly, and the setter replies through nativeCallback as soon as
 * NcConfiguration's setter returns. The maintenance-info and configuration methods post their work
 * to the activity's UI thread and parse their JSON into SdkParams. They answer later through
 * nativeCallback with the serialized NcResult under the caller's callbackId. Optional keys such as
 * appVersion and appConfigType become Java null whenever mParams.isNull reports them null.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcConfiguration;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcConfigurationUnreal {
    private static final String TAG = "NcConfigurationUnreal";

    /**
     * 기본으로 세팅되어 있는 ConfigurationServer 의 Url 을 반환한다.
     *
     * @return ConfigurationServer 의 Url
     */
    public String getConfigurationServerUrl(Activity in_Activity, String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration getConfigurationServerUrl Start : Params : " + jsonParamsString);
        // There is no runOnUiThread here, because the URL is computed on the caller's thread so
        // that it can serve as the return value.
        try {
            SdkParams mParams = new SdkParams(jsonParamsString);

            String configurationServerUrl = NcConfiguration.getConfigurationServerUrl(mParams.getMetaData());
            // A null URL is turned into an empty string, so on this path the caller always
            // receives a non-null String.
            return configurationServerUrl != null ? configurationServerUrl : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        // This line is reached only after a JSONException. The caller then gets an empty string,
        // the same value as for a null URL, and nothing is sent through nativeCallback.
        return "";
    }
    /**
     * 점검 정보를 얻어 온다.
     */
    public void getMaintenanceInfo(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration GetMaintenanceInfo Start with Params :" + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // appVersion and languageCode are read as plain strings while appConfigType
                    // may be null, and the three are passed in that order.
                    NcConfiguration.getMaintenanceInfo(
                            mParams.getString("appVersion"),
                            mParams.getString("languageCode"),
                            mParams.isNull("appConfigType") ? null : mParams.getString("appConfigType"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcConfigurationUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " GetMaintenanceInfo End");
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcConfiguration_GetMaintenanceInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * ConfigurationServer 의 Url 을 지정한다.
     */
    public void setConfigurationServerUrl(final String callbackId, Activity in_Activity, String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration setConfigurationServerUrl Start with Params : " + jsonParamsString);
        // Unlike most methods in this class, this one runs synchronously on the caller's thread.
        try {
            SdkParams mParams = new SdkParams(jsonParamsString);
            NcConfiguration.setConfigurationServerUrl(mParams.getString("configurationServerUrl"), mParams.getMetaData());
            // The reply is an empty JSON object sent right after the setter returns, rather than a
            // serialized NcResult.
            nativeCallback(callbackId, "{}");
        } catch (JSONException e) {
            // A parse failure is answered with an INVALID_PARAMETER error for this callbackId.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcConfiguration_SetConfigurationServerUrl.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }

    /**
     * 점검 정보를 화면에 보여준다.
     */
    public void showMaintenanceInfo(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcConfiguration ShowMaintenanceInfo Start with Params :" + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    String appVersion = mParams.getString("appVersion");
                    String languageCode = mParams.getString("languageCode");
                    String appConfigType = mParams.isNull("appConfigType") ? null : mParams.getString("appConfigType");
                    // The activity is passed first, and otherwise the arguments and their optional
                    // handling match getMaintenanceInfo.
                    NcConfiguration.showMaintenanceInfo(in_Activity, appVersion, languageCode, appConfigType,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcConfigurationUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " ShowMaintenanceInfo End");
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcConfiguration_ShowMaintenanceInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);

   /**
    * Configuration 을 가져온다
     * @param callbackId
     * @param in_Activity
     * @param jsonParamsString
     */
    public void getConfiguration(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // Here appVersion is optional and becomes null when isNull reports it null.
                    String appVersion = mParams.isNull("appVersion") ? null : mParams.getString("appVersion");

                    NcConfiguration.getConfiguration(
                            appVersion,
                            mParams.toJsonStringList("customKeys"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcConfigurationUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The GetConfiguration domain code tells native code which of the asynchronous
                    // calls failed to parse.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcConfiguration_GetConfiguration.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Configuration 을 로드한다
     */
    public void loadConfiguration(final String callbackId, Activity in_Activity,  final String jsonParamsString) {
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // Both appVersion and appConfigType are optional, and each becomes null when
                    // isNull reports that key null.
                    String appVersion = mParams.isNull("appVersion") ? null : mParams.getString("appVersion");
                    String appConfigType = mParams.isNull("appConfigType") ? null : mParams.getString("appConfigType");

                    NcConfiguration.loadConfiguration(
                            appVersion, appConfigType,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcConfigurationUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcConfiguration_LoadConfiguration.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
}
