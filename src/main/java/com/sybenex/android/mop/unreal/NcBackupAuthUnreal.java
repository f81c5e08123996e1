/*
 * Forwards backup-auth requests from native code to NcBackupAuth and returns each result over JNI.
 * Every public method logs its JSON params. It then parses them into SdkParams on the activity's
 * UI thread, reads its own keys and calls the matching NcBackupAuth method with a callback and the
 * request metadata. The callback serializes the NcResult with toJsonString and passes it to
 * nativeCallback along with the caller's callbackId, so native code can pair each reply with its
 * request. A JSONException in the try block is answered through the same channel with an
 * INVALID_PARAMETER error carrying that method's NcDomain code. The class holds no state, and the
 * start and finish methods share the authType and authParams keys, with the finish calls also
 * taking a session string.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcBackupAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcBackupAuthUnreal {
    private static final String TAG = "NcBackupAuthUnreal";

    /**
     * 백업 인증 수단 인증을 종료한다.
     */
    public void finishBackupAuthAuthentication(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        // This log runs before the hop to the UI thread, so it is written on the calling thread
        // even when the work itself is queued for later.
        LogUtils.d("DEBUG", TAG + " finishBackupAuthAuthentication Start : Params : " + jsonParamsString);
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // queues it. This method can therefore return before the request is even parsed, and the
        // result arrives only through nativeCallback.
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Parsing inside the Runnable keeps every reply for this callbackId on the UI
                    // thread, whether it is a success or a parse error.
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // The arguments go in the order authType, authParams read as a map, session,
                    // callback, with the metadata last.
                    NcBackupAuth.finishBackupAuthAuthentication(
                            mParams.getString("authType"),
                            mParams.getObjectMap("authParams"),
                            mParams.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted( NcResult in_Result ) {
                                    // The whole NcResult is serialized and forwarded whether it
                                    // holds a success or a failure, and this bridge does not
                                    // inspect it.
                                    NcBackupAuthUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    // The End log is written only after nativeCallback has
                                    // returned, so it marks the point after delivery to native
                                    // code.
                                    LogUtils.d("DEBUG", TAG + " finishBackupAuthAuthentication End");
                                }
                            },
                            mParams.getMetaData() );
                } catch (JSONException e) {
                    // A JSONException is logged and answered with an INVALID_PARAMETER error for
                    // this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The error keeps the exception message as its detail and is serialized like a
                    // normal NcResult, so native code reads both kinds of reply the same way.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcBackupAuth_FinishBackupAuthAuthentication.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 백업 인증 수단 등록을 종료한다.
     */
    public void finishBackupAuthRegistration(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " finishBackupAuthRegistration Start : Params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // The argument layout is the same as finishBackupAuthAuthentication, including
                    // the session string, but the call goes to the registration flow.
                    NcBackupAuth.finishBackupAuthRegistration(
                            mParams.getString("authType"),
                            mParams.getObjectMap("authParams"),
                            mParams.getString("session"),
                            new NcCallback() {
                                @Override
                                public void onCompleted( NcResult in_Result ) {
                                    NcBackupAuthUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " finishBackupAuthRegistration End");
                                }
                            },
                            mParams.getMetaData() );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // Only the NcDomain code separates this error from the authentication one, so
                    // native code tells the two apart by that code.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcBackupAuth_FinishBackupAuthRegistration.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 백업 인증 수단 타입 정보를 가져온다.
     */
    public void getAuthTypeInfo(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getAuthTypeInfo Start : Params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // Only authType is read here, and authParams or session are ignored if the
                    // JSON contains them.
                    NcBackupAuth.getAuthTypeInfo(
                            mParams.getString("authType"),
                            new NcCallback() {
                                @Override
                                public void onCompleted( NcResult in_Result ) {
                                    NcBackupAuthUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getAuthTypeInfo End");
                                }
                            },
                            mParams.getMetaData() );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcBackupAuth_GetAuthTypeInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 백업 인증 수단 타입 목록을 가져온다.
     */
    public void getAuthTypes(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getAuthTypes Start : Params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // No key is read besides the metadata, but jsonParamsString must still parse,
                    // or an INVALID_PARAMETER error is sent.
                    NcBackupAuth.getAuthTypes(
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcBackupAuthUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " getAuthTypes End");
                                }
                            },
                            mParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The GetAuthTypes domain code identifies which request failed, because every
                    // method in this class shares one nativeCallback.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcBackupAuth_GetAuthTypes.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 백업 인증 수단 인증을 시작한다.
     */
    public void startBackupAuthAuthentication(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " startBackupAuthAuthentication Start : Params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // Start calls take no session, and authType and authParams are passed the same
                    // way as in the finish calls.
                    NcBackupAuth.startBackupAuthAuthentication(
                            mParams.getString("authType"),
                            mParams.getObjectMap("authParams"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcBackupAuthUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " startBackupAuthAuthentication End");
                                }
                            },
                            mParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcBackupAuth_StartBackupAuthAuthentication.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 백업 인증 수단 등록을 시작한다.
     */
    public void startBackupAuthRegistration(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " startBackupAuthRegistration Start : Params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // This mirrors startBackupAuthAuthentication with the same two keys, but the
                    // call goes to the registration flow.
                    NcBackupAuth.startBackupAuthRegistration(
                            mParams.getString("authType"),
                            mParams.getObjectMap("authParams"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    NcBackupAuthUnreal.nativeCallback(callbackId, in_Result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " startBackupAuthRegistration End");
                                }
                            },
                            mParams.getMetaData() );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The StartBackupAuthRegistration domain code is the only thing that sets this
                    // reply apart from the other start call's error.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcBackupAuth_StartBackupAuthRegistration.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String tag, String resultString);

}
