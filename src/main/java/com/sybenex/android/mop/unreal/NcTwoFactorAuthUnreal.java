/*
 * Bridges two-factor authentication requests from native code to NcTwoFactorAuth and sends each
 * answer back through nativeCallback. Every public method takes a callbackId, the current Activity
 * and a JSON params string, and logs the params. On the UI thread it then parses them with
 * SdkParams and calls the matching NcTwoFactorAuth method with the parsed metadata and a callback.
 * The callback turns the NcResult into JSON and passes it to nativeCallback with the same
 * callbackId, so the native side can match replies to requests by that id. A JSONException while
 * reading the params is answered with an INVALID_PARAMETER error built with that method's own
 * NcDomain code.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcTwoFactorAuth;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcTwoFactorAuthUnreal {

    private static final String TAG = "NcTwoFactorAuthUnreal";

    public void authenticate(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal authenticate Start : Params : "
                + jsonParamsString);

        // runOnUiThread runs the work at once when already on the UI thread and queues it
        // otherwise, so this method can return before the SDK is called. Parsing happens inside,
        // so a bad params string is answered with an INVALID_PARAMETER error for callbackId.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    // If building SdkParams or reading targetAppId throws a JSONException, control
                    // jumps to the catch below and NcTwoFactorAuth.authenticate is never called.
                    final String targetAppId = sdkParams.getString("targetAppId");
                    NcTwoFactorAuth.authenticate(targetAppId,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                    // The End log is written only after nativeCallback returns, so
                                    // it marks the reply as handed to native code, not just the
                                    // SDK call finishing.
                                    LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal authenticate End");
                                }
                            }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The error carries the Authenticate domain code so the native side can tell
                    // which request failed, and e.getMessage() becomes the error text.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcTwoFactorAuth_Authenticate.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void getActiveStatus(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal getActiveStatus Start : Params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    // No field is read beyond what SdkParams and getMetaData need, so only a
                    // JSONException from those can send the GetActiveStatus error.
                    NcTwoFactorAuth.getActiveStatus(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal getActiveStatus End");
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcTwoFactorAuth_GetActiveStatus.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void showDeviceManager(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal showDeviceManager Start : Params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    // Unlike authenticate and getActiveStatus, the Activity itself is handed to
                    // the SDK here; it is the same one whose UI thread runs this code.
                    NcTwoFactorAuth.showDeviceManager(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal showDeviceManager End");
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcTwoFactorAuth_ShowDeviceManager.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void showRegister(final String callbackId, final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal showRegister Start : Params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    // Same shape as showDeviceManager: the Activity, the callback and the metadata
                    // go to the SDK, and errors use the ShowRegister domain code.
                    NcTwoFactorAuth.showRegister(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcTwoFactorAuthUnreal showRegister End");
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcTwoFactorAuth_ShowRegister.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Implemented in native code through JNI. Being static, it is shared by all instances, and
     * every reply from this class, success or error, reaches native code through it keyed by
     * callbackId.
     */
    native private static void nativeCallback(String callbackId, String jsonString);
}
