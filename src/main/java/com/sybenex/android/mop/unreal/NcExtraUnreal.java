/*
 * Passes two NcExtra features to native code: a geolocation query and a review window. Both
 * methods post to the UI thread and parse the JSON only to obtain the metadata, so neither reads
 * any request-specific key.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcExtra;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

/**
 * Bridges NcExtra. Replies reach native code through nativeCallback with the caller's callbackId,
 * and a parse failure is answered with an INVALID_PARAMETER error.
 */
public class NcExtraUnreal {
    private static final String TAG = "NcExtraUnreal";

    /**
     * 위치 측정 좌표값
     */
    public void getGeoLocation(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getGeoLocation Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // No key is read here, since parsing exists only to get the metadata, but the
                    // JSON must still be valid or an INVALID_PARAMETER error is sent.
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // Only a callback and the metadata are given, and whatever NcExtra reports
                    // comes back inside the NcResult.
                    NcExtra.getGeoLocation(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult in_Result) {
                            nativeCallback(callbackId, in_Result.toJsonString());
                        }
                    },
                            mParams.getMetaData() );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcExtra_GetGeoLocation.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 평가를 하는 창을 화면에 보여준다.
    */
    public void showGoodReviews(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " showGoodReviews Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // in_Activity is passed to NcExtra so that the review window has an activity
                    // to appear in.
                    NcExtra.showGoodReviews(in_Activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult in_Result) {
                            nativeCallback(callbackId, in_Result.toJsonString());
                        }
                    },
                            mParams.getMetaData() );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The ShowGoodReviews domain code separates this parse error from the
                    // geolocation one.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcExtra_ShowGoodReviews.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);
}
