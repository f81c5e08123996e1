/*
 * Bridges NcCampaign features to native code over JNI. prefetchCampaigns and showCampaigns parse
 * their JSON params on the UI thread and call NcCampaign with a callback and the metadata. They
 * send back the serialized NcResult, or an INVALID_PARAMETER error, through nativeCallback under
 * the caller's callbackId. setOnCampaignEventListener works differently: it takes no callbackId
 * and installs a listener whose custom-value events are pushed out through nativeCampaignEvent, so
 * those messages are not tied to any request.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcCampaign;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.OnCampaignEventListener;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcCampaignUnreal {
    private static final String TAG = "NcCampaignUnreal";

    public void prefetchCampaigns(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " prefetchCampaigns Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);

                    // placements is read as a list of strings, and the whole list goes into a
                    // single prefetch call.
                    NcCampaign.prefetchCampaigns(
                            mParams.getStringList("placements"),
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
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcCampaign_PrefetchCampaigns.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void setOnCampaignEventListener(Activity in_Activity) {
        LogUtils.d("DEBUG", TAG + " setOnCampaignEventListener Start");
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                // Registration is posted to the UI thread and sends no acknowledgement, so native
                // code hears nothing until an event fires.
                NcCampaign.setOnCampaignEventListener(new OnCampaignEventListener() {
                    @Override
                    public void onCustomValueEvent(String customValue) {
                        // Each custom value is wrapped by Utils.toCampaignEventJsonString with the
                        // literal "custom_value" and sent as one string, because
                        // nativeCampaignEvent has no callbackId to route by.
                        nativeCampaignEvent(Utils.toCampaignEventJsonString("custom_value", customValue));
                    }
                });
            }
        });
    }

    /**
     * in_Activity is final because the Runnable hands it on to NcCampaign.showCampaigns together
     * with the placement.
     */
    public void showCampaigns(final String callbackId, final Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " showCampaigns Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    String placement = mParams.getString("placement");

                    NcCampaign.showCampaigns(
                            in_Activity,
                            placement,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcCampaign_ShowCampaigns.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);
    /**
     * This is a separate native entry point for listener events, and the native library must
     * implement it for this class or the first event throws UnsatisfiedLinkError.
     */
    private static native void nativeCampaignEvent(String eventString);
}
