package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcSocial;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

/**
 * Bridge from native code to NcSocial. Parameters are parsed on the UI thread, and the result JSON
 * returns through nativeCallback under the caller's callbackId.
 */
public class NcSocialUnreal {

    private static final String TAG = NcSocialUnreal.class.getSimpleName();


    private static native void nativeCallback(String callbackId, String jsonString);


    /**
     * Facebook Client Code를 받아온다
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getFacebookOAuthClientCode(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSocialUnreal getFacebookOAuthClientCode Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // activity is passed on as the UI context. A JSONException is answered with
                    // an INVALID_PARAMETER error.
                    NcSocial.getFacebookOAuthClientCode(activity, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSocial_GetFacebookOAuthClientCode.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

}
