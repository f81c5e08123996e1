/*
 * Forwards daily-stamp dashboard, policy and reward requests from native code to NcDailyStamp.
 * Each method reads typed values out of SdkParams, such as integer lists, an object map, a boolean
 * or an object list, and passes them on with a callback and the request metadata. All three
 * methods share one JNI entry point, and their parse errors differ only in the NcDomain code
 * attached.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDailyStamp;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

/**
 * Bridges NcDailyStamp. Each method parses its params on the UI thread and replies through
 * nativeCallback with the caller's callbackId. A parse failure is logged and answered with an
 * INVALID_PARAMETER error.
 */
public class NcDailyStampUnreal {
    private static final String TAG = "NcDailyStampUnreal";

    /**
     * 내 DailyDash 목록을 가져온다.
     */
    public void getMyDashboards( final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getMyDashboards Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // dailyDashIds becomes a list of Integer and extraData a map from String to
                    // Object, and both go to NcDailyStamp unchanged.
                    NcDailyStamp.getMyDashboards(
                            mParams.getIntegerList("dailyDashIds"),
                            mParams.getObjectMap("extraData"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    // The result is forwarded as JSON without being inspected
                                    // here.
                                    nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcDailyStamp_GetMyDashboards.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * DailyDash 정책 정보를 가져온다.
     */
    public void getPolicyInfo( final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getPolicyInfo Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // isCompact is read as a boolean and passed first, followed by the
                    // dailyDashIds list; no extraData is read for this call.
                    NcDailyStamp.getPolicyInfo(
                            mParams.getBoolean("isCompact"),
                            mParams.getIntegerList("dailyDashIds"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcDailyStamp_GetPolicyInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * DailyDash의 Reward를 수령한다.
     */
    public void takeRewards( final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " takeRewards Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // targetRewards is read with getObjectList and passed as-is, and extraData is
                    // read the same way as in getMyDashboards.
                    NcDailyStamp.takeRewards(
                            mParams.getObjectList("targetRewards"),
                            mParams.getObjectMap("extraData"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The TakeRewards domain code marks which of the three calls failed to parse.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcDailyStamp_TakeRewards.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);
}
