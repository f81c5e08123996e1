/*
 * Initializes NcGoogleSdk from native code on the caller's thread. initialize reads the
 * readPermissions array and the metadata, calls NcGoogleSdk.initialize, and then replies through
 * nativeCallback with an empty JSON object.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcGoogleSdk;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcGoogleSdkUnreal {
    private static final String TAG = "NcGoogleSdkUnreal";

    /**
     * SDK를 초기화한다.
     */
    public synchronized void initialize(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " Initialize Start with Params : " + jsonParamsString);

        // The method is synchronized on this instance, so two initialize calls on the same object
        // never overlap, and the reply is sent before the method returns.
        try {
            SdkParams mParams = new SdkParams(jsonParamsString);
            NcGoogleSdk.initialize( mParams.getStringArray("readPermissions"), mParams.getMetaData());
            nativeCallback(callbackId, "{}");

            LogUtils.d("DEBUG", TAG + " Initialize End");
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, "{}");
        }
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);
}
