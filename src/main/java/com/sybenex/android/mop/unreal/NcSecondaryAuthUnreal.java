/*
 * Bridges native secondary-authentication requests to NcSecondaryAuth. Each method reads the
 * fields it needs, plus metadata, from a JSON params string and forwards them unchanged. Results
 * go back to native code keyed by the caller's callbackId, and each callback logs an End line only
 * after that delivery. getDeviceId differs: it runs on the calling thread and returns its answer
 * directly as a string. Each error reply uses its own method's domain code, so native code can
 * tell which request failed.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcSecondaryAuth;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

/**
 * 언리얼 연동을 위한 래퍼 클래스입니다.
 */
public class NcSecondaryAuthUnreal {
    private static final String TAG = NcSecondaryAuthUnreal.class.getSimpleName();

    /**
     * 인증 기기 등록 여부 확인
     * @param callbackId
     * @param activity
     * @param jsonParamsString
     */
    public void authenticateDevice(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal authenticateDevice Start : Params : "+ jsonParamsString);

        // Every callback-based method here posts to the UI thread and answers through
        // nativeCallback with the given callbackId. If the params string fails to parse, that
        // callbackId gets an INVALID_PARAMETER error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // session is read before the callback is built, so if getString throws,
                    // NcSecondaryAuth.authenticateDevice is never called.
                    NcSecondaryAuth.authenticateDevice(params.getString("session"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());

                            // This is logged after nativeCallback returns, so it marks that the
                            // result was handed to native code.
                            LogUtils.d("DEBUG", "NcSecondaryAuthUnreal authenticateDevice End");
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The error uses the same serialization as SDK results and carries the
                    // exception message, so native code parses one format.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_AuthenticateDevice.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 인증 기기 등록
     * @param callbackId
     * @param activity
     * @param jsonParamsString
     */
    public void registerDevice(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal registerDevice Start : Params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // Both tokenId and deviceAlias must be readable. Arguments are evaluated left
                    // to right, so a failure on either one skips registration and leads to the
                    // RegisterDevice error reply.
                    NcSecondaryAuth.registerDevice(
                            params.getString("tokenId"),
                            params.getString("deviceAlias")
                            , new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {

                            nativeCallback(callbackId, result.toJsonString());

                            LogUtils.d("DEBUG", "NcSecondaryAuthUnreal registerDevice End");
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_RegisterDevice.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * 인증 기기 등록 프로세스 시작
     * @param callbackId
     * @param activity
     * @param jsonParamsString
     */
    public void startSecondaryAuthAuthentication(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal startSecondaryAuthAuthentication Start : Params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // targetAppId is the only field read. If it cannot be read, the call is not
                    // made and the StartSecondaryAuthAuthentication code is reported.
                    NcSecondaryAuth.startSecondaryAuthAuthentication(params.getString("targetAppId"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());

                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal startSecondaryAuthAuthentication End");
                                }
                            }, params.getMetaData()
                    );

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_StartSecondaryAuthAuthentication.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }
        });
    }

    /**
     * 인증 기기 등록 프로세스 완료
     * @param activity
     * @param jsonParamsString
     */
    public void finishSecondaryAuthAuthentication(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal finishSecondaryAuthAuthentication Start : Params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // finish takes a session string rather than a target app id; if the session
                    // cannot be read, the FinishSecondaryAuthAuthentication error reply is sent.
                    NcSecondaryAuth.finishSecondaryAuthAuthentication(
                            params.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());

                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal finishSecondaryAuthAuthentication End");
                                }
                            }, params.getMetaData()
                    );

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_FinishSecondaryAuthAuthentication.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }
        });
    }

    /**
     * 단말 ID 가져오기
     * @param activity
     * @param jsonParamsString
     * @return
     */
    public String getDeviceId(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal getDeviceId Start : Params : "+ jsonParamsString);
        // This stays empty when the params fail to parse or NcSecondaryAuth returns null. In both
        // cases native code gets an empty string instead of null and cannot tell the two apart.
        String result = "";

        try {
            SdkParams params = new SdkParams(jsonParamsString);
            String deviceId = NcSecondaryAuth.getDeviceId(params.getMetaData());
            if (deviceId != null) {
                result = deviceId;
            }

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return  result;
    }

    /**
     * 기기 목록 가져오기
     * @param callbackId
     * @param activity
     * @param jsonParamsString
     */
    public void getDevices(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal getDevices Start : Params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // Only the metadata comes from the params, so a string that does not parse
                    // still gets the GetDevices error without any device query.
                    NcSecondaryAuth.getDevices(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());

                            LogUtils.d("DEBUG", "NcSecondaryAuthUnreal getDevices End");
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_GetDevices.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 기기 별칭 변경
     * @param callbackId
     * @param activity
     * @param jsonParamsString
     */
    public void updateDeviceAlias(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal updateDeviceAlias Start : Params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // deviceId and deviceAlias are read in that order, and if either one cannot be
                    // read the update is not made.
                    NcSecondaryAuth.updateDeviceAlias(
                            params.getString("deviceId"),
                            params.getString("deviceAlias"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());

                                    LogUtils.d("DEBUG", "NcSecondaryAuthUnreal updateDeviceAlias End");
                                }
                            }, params.getMetaData()
                    );

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_UpdateDeviceAlias.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }
        });
    }

    /**
     * 인증 기기 해제
     * @param callbackId
     * @param activity
     * @param jsonParamsString
     */
    public void unregisterDevice(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSecondaryAuthUnreal unregisterDevice Start : Params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // deviceIds is read as a list of strings, so one request can name several
                    // devices; if the list cannot be read, no unregister call is made.
                    NcSecondaryAuth.unregisterDevice(
                            params.getStringList("deviceIds")
                            , new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());

                            LogUtils.d("DEBUG", "NcSecondaryAuthUnreal unregisterDevice End");
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSecondaryAuth_UnregisterDevice.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * This is implemented in native code; each call hands back one JSON result string for the
     * request identified by callbackId.
     */
    private native static void nativeCallback(String callbackId, String result);
}
