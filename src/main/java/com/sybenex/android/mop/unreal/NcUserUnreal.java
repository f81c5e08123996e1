/*
 * Forwards user account and profile requests from native code to NcUser. Each asynchronous method
 * follows one pattern: log the params, move to the Activity's UI thread and parse the JSON params
 * with SdkParams. It then reads any call-specific fields, calls NcUser with a callback and sends
 * the result's JSON back through nativeCallback under the caller's callbackId. A JSONException
 * becomes an INVALID_PARAMETER error carrying that method's NcDomain code. getGameAccountId and
 * getUserId instead run on the calling thread and return a string directly, with "" standing for
 * both a null id and unreadable params.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcUser;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

public class NcUserUnreal {

    private static final String TAG = "NcUserUnreal";

    public NcUserUnreal() {

    }

    public void getAccountInfo(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal.getAccountInfo started with params : "
                + jsonParamsString);

        // The work runs on the UI thread, so this method may return first. If the params fail to
        // parse, the exception is logged here and callbackId gets an INVALID_PARAMETER error.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // getAccountInfo reads no fields of its own; only the metadata from the params
                    // reaches NcUser.
                    NcUser.getAccountInfo(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // The result reaches native code as the JSON text from toJsonString,
                            // the same form the error path in the catch below sends.
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_GetAccountInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void getAccountsByGameCode(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal getAccountsByGameCode Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // If reading gameCode throws a JSONException, NcUser is never called and the
                    // GetAccountsByGameCode error goes to callbackId instead.
                    final String gameCode = sdkParams.getString("gameCode");
                    NcUser.getAccountsByGameCode(gameCode, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());

                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_GetAccountsByGameCode.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread with no callback. retValue starts as "" and is
     * what comes back when parsing throws. A null id from NcUser is also mapped to "", so callers
     * always get a non-null string but can't tell the two cases apart.
     */
    public String getGameAccountId(final String jsonParamsString) {
        String retValue = "";
        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            String gameAccountId = NcUser.getGameAccountId(sdkParams.getMetaData());

            retValue = (gameAccountId != null) ? gameAccountId : "";

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return retValue;
    }

    public void getMyProfile(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal getMyProfile Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // NcUser.getMyProfile gets only the callback; the parsed params decide only
                    // whether the call happens at all, since a parse failure goes to the catch.
                    NcUser.getMyProfile(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_GetMyProfile.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void getProfileImage(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal getProfileImage Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final String gameAccountId = sdkParams.getString("gameAccountId");
                    // gameAccountId and the extraData map are both read before NcUser is called,
                    // so a JSONException from either aborts the request with the GetProfileImage
                    // error.
                    Map<String, Object> extraDatas = sdkParams.getObjectMap("extraData");
                    NcUser.getProfileImage(gameAccountId, extraDatas, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_GetProfileImage.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Same synchronous shape as getGameAccountId: "" is returned when parsing throws or when
     * NcUser gives a null id.
     */
    public String getUserId(final String jsonParamsString) {
        String retValue = "";
        try {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            String userId = NcUser.getUserId(sdkParams.getMetaData());

            retValue = (userId != null) ? userId : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());

        }

        return retValue;
    }

    public void removeMyProfileImage(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal removeMyProfileImage Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // Only the extraData map and the metadata go to NcUser here; no image field is
                    // read for removal.
                    Map<String, Object> extraData = sdkParams.getObjectMap("extraData");

                    NcUser.removeMyProfileImage(extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_RemoveMyProfileImage.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void setMyProfileImage(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal setMyProfileImage Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // imageType and imageKey are read first, then extraData. A JSONException on
                    // any of them skips the SDK call and replies with the SetMyProfileImage error.
                    final String imageType = sdkParams.getString("imageType");
                    final String imageKey = sdkParams.getString("imageKey");

                    Map<String, Object> extra = sdkParams.getObjectMap("extraData");

                    NcUser.setMyProfileImage(imageType, imageKey, extra, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_SetMyProfileImage.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void uploadMyProfileImage(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal uploadMyProfileImage Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // image is read as a plain string from the params and handed to NcUser as
                    // getString returned it, together with extraData.
                    String image = sdkParams.getString("image");
                    Map<String, Object> extra = sdkParams.getObjectMap("extraData");

                    NcUser.uploadMyProfileImage(image, extra, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The UploadMyProfileImage domain code marks this error as coming from the
                    // upload request rather than from setMyProfileImage or removeMyProfileImage.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUser_UploadMyProfileImage.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * JNI entry point implemented natively. Every asynchronous method in this class reports
     * through it with its callbackId, on success or error; getGameAccountId and getUserId never
     * call it.
     */
    native private static void nativeCallback(String callbackId, String jsonString);
}
