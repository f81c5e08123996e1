/*
 * Bridges policy calls from the native Unreal layer into NcPolicy. Each method parses its JSON
 * parameters with SdkParams, reads a "type" string, and calls the matching NcPolicy method with a
 * callback. That callback returns the result's JSON through nativeCallback under the caller's
 * callbackId. When parsing fails, an INVALID_PARAMETER error for the method's NcPolicy domain is
 * sent instead. Only showConsent is posted to the UI thread; the other two run on the calling
 * thread.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPolicy;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcPolicyUnreal
{
    private static final String TAG = NcPolicyUnreal.class.getSimpleName();

    /**
     * Runs on the calling thread, not the UI thread. If parsing fails, callbackId is answered with
     * an INVALID_PARAMETER error.
     */
    public void checkRequired(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " checkRequired Start with params : " + jsonParamsString);
        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            // "type" is required. If it is missing, getString throws, and the catch sends an error
            // with the CheckRequired domain instead of calling NcPolicy.
            final String type = sdkParams.getString("type");

            // The NcResult is passed back as its JSON string unchanged, so the native side
            // receives whatever NcPolicy.checkRequired produced.
            NcPolicy.checkRequired(type, new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    nativeCallback(callbackId, ncResult.toJsonString());
                }
            }, sdkParams.getMetaData());
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPolicy_CheckRequired.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }

    /**
     * Runs on the calling thread like checkRequired. It needs "type", and the consent status
     * arrives through nativeCallback under callbackId. A parse failure is reported with the
     * GetConsentStatus domain.
     */
    public void getConsentStatus(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " getConsentStatus Start with params : " + jsonParamsString);
        try
        {
            final SdkParams sdkParams = new SdkParams(jsonParamsString);
            final String type = sdkParams.getString("type");

            NcPolicy.getConsentStatus(type, new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    nativeCallback(callbackId, ncResult.toJsonString());
                }
            }, sdkParams.getMetaData());
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPolicy_GetConsentStatus.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }
    }

    /**
     * Posted to the UI thread because the consent screen is shown on activity. "type" and "forced"
     * must both be present, or an INVALID_PARAMETER error is sent.
     */
    public void showConsent(final String callbackId, final Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", TAG + " showConsent Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                try
                {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);
                    final String type = sdkParams.getString("type");
                    final boolean forced = sdkParams.getBoolean("forced");

                    NcPolicy.showConsent(activity, type, forced, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPolicy_ShowConsent.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
    /**
     * Implemented in native code, separately from the one in NcPlatformSdkUnreal. callbackId is
     * returned so the native caller can match each reply to its request.
     */
    private static native void nativeCallback(String callbackId, String resultJson);
}
