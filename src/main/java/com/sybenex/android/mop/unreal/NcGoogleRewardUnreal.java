/*
 * Lets native code open a YouTube reward through NcGoogleReward. The request is posted to the
 * activity's UI thread, and extraData is read as a map and passed with the activity, a callback
 * and the metadata. The serialized NcResult, or an INVALID_PARAMETER error, returns through
 * nativeCallback under the caller's callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcGoogleReward;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

public class NcGoogleRewardUnreal {
    private static final String TAG = "NcGoogleRewardUnreal";

    /**
     * Youtube 리워드를 보여준다.
     */
    public void showYoutubeReward( final String callbackId, final Activity activity, final String jsonParamsString) {
        // The work is posted to the UI thread, so this method can return before the reward call
        // has even started.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // extraData is read before the call, so if reading it throws a JSONException,
                    // NcGoogleReward is never called and the error reply is sent instead.
                    Map<String, Object> extraData = mParams.getObjectMap("extraData");

                    NcGoogleReward.showYoutubeReward(
                            activity,
                            extraData,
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
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcGoogleReward_ShowYoutubeReward.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);
}
