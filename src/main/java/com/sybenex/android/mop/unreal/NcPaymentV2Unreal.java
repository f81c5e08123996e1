/*
 * Bridges Unreal native calls to the V2 payment API in NcPaymentV2, following the same pattern as
 * the one-store wrapper. Each method posts a task to the UI thread, parses the JSON parameters
 * with SdkParams, calls NcPaymentV2 and returns the NcResult as JSON through nativeCallback under
 * the caller's callback id. extraData is taken whole through SdkParams.getObjectMap rather than
 * built key by key. JSON parse errors become INVALID_PARAMETER results tagged with the method's
 * NcDomain code. purchaseRepeatedly also forwards listener events through
 * nativePurchaseRepeatedlyEvent.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPaymentV2;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.OnPurchaseRepeatedlyEventListener;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

/**
 * 결제 V2 API를 사용할 경우 Unreal에서 사용하는 API 클래스
 */
public class NcPaymentV2Unreal {
    private static final String TAG = "NcPaymentV2Unreal";

    /**
     * Unlike the one-store getItems, this one also needs an integer "goodsType" and does not pass
     * the Activity to the SDK.
     */
    public void getItems(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcPaymentV2Unreal getItems Start with params : " + jsonParamsString);
        // Work runs on the UI thread, so this method returns before any result exists; the answer
        // only comes back through nativeCallback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);
                    // goodsType is read after goodsKeys. Either one failing to parse ends the
                    // request with an INVALID_PARAMETER error.
                    NcPaymentV2.getItems(JsonUtils.toJsonStringList(initParams.getJSONArray("goodsKeys"))
                            , initParams.getInt("goodsType")
                            , new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPaymentV2_GetItems.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Requires "goodsKey" and "goodsType". extraData is whatever SdkParams.getObjectMap returns
     * for that key; its values are not parsed or picked out here the way the one-store wrapper
     * does.
     */
    public void purchase(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcPaymentV2Unreal purchase Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);
                    String goodsKey = initParams.getString("goodsKey");
                    int goodsType = initParams.getInt("goodsType");
                    Map<String, Object> extraData = initParams.getObjectMap("extraData");
                    NcPaymentV2.purchase(activity, goodsKey, goodsType, extraData,
                            new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPaymentV2_Purchase.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Unlike the one-store version, there is no promotionApplicable flag. Listener registration,
     * event forwarding and the callback flow are otherwise the same.
     */
    public void purchaseRepeatedly(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcPaymentV2Unreal purchaseRepeatedly Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is registered before parsing, so even a request whose
                    // parameters fail to parse leaves it set on NcPlatformSdk.
                    NcPlatformSdk.setOnPurchaseRepeatedlyEventListener(new OnPurchaseRepeatedlyEventListener() {
                        @Override
                        public void onCustomValueEvent(int eventValueType, String eventValue) {
                            // Events carry no callback id, so the native side receives every
                            // repeated-purchase event through this one entry point.
                            nativePurchaseRepeatedlyEvent(Utils.toPurchaseRepeatedlyEventJsonString(eventValueType, eventValue));
                        }
                    });

                    SdkParams initParams = new SdkParams(jsonParamsString);
                    String goodsKey = initParams.getString("goodsKey");
                    int repeatCount = initParams.getInt("repeatCount");
                    Map<String, Object> extraData = initParams.getObjectMap("extraData");
                    NcPaymentV2.purchaseRepeatedly(activity, goodsKey, repeatCount, extraData,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPaymentV2_PurchaseRepeatedly.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Reads only an optional "extraData" map and the metadata; no Activity is passed to the SDK
     * for restore.
     */
    public void restore(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcPaymentV2Unreal restore Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);
                    Map<String, Object> extraData = initParams.getObjectMap("extraData");
                    // The first argument is fixed to false, so Unreal callers cannot choose
                    // another value for it through this wrapper.
                    NcPaymentV2.restore(false, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPaymentV2_Restore.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Parameters are parsed only to obtain the metadata. The Activity is forwarded along with the
     * callback.
     */
    public void showAbnormalRefund(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcPaymentV2Unreal showAbnormalRefund Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);
                    NcPaymentV2.showAbnormalRefund(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPaymentV2_ShowAbnormalRefund.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Native entry point keyed by the callbackId that each public method receives. It is declared
     * separately from the one-store wrapper's, and JNI binds a native method by its class name, so
     * each class links to its own native symbol.
     */
    private static native void nativeCallback(String key, String resultJson);
    /**
     * Receives each repeated-purchase event as the JSON string built by
     * Utils.toPurchaseRepeatedlyEventJsonString.
     */
    private static native void nativePurchaseRepeatedlyEvent(String resultJson);
}
