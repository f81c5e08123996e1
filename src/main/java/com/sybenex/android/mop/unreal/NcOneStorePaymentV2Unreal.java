/*
 * Bridges calls from Unreal native code to the one-store V2 payment API in NcOneStorePaymentV2.
 * Each public method takes a callback id, the Activity and a JSON parameter string, then posts its
 * work to the UI thread and returns at once. The posted task parses the JSON through SdkParams,
 * builds any extraData map, calls the payment API and sends the API's result back as JSON through
 * nativeCallback with the same callback id. Parse failures go back through the same channel as an
 * INVALID_PARAMETER error tagged with the method's NcDomain code. purchaseRepeatedly also
 * registers a listener whose events go out through nativePurchaseRepeatedlyEvent, which carries no
 * callback id.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcOneStorePaymentV2;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.OnPurchaseRepeatedlyEventListener;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 원스토어 V2 결제를 사용할 경우 Unreal에서 사용하는 API Wrapper 클래스
 */
public class NcOneStorePaymentV2Unreal {
    private static final String TAG = "NcOneStorePaymentV2Unreal";

    /**
     * Expects "goodsKey" and an optional "extraData" object in jsonParamsString. The result
     * arrives later through nativeCallback, never as a return value, so the caller must keep
     * callbackId to match it.
     */
    public void createOrder(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentUnreal createOrder Start with params : " + jsonParamsString);

        // Parsing and the SDK call both happen inside the posted Runnable, so even a malformed
        // JSON string produces its error callback on the UI thread rather than an exception in the
        // caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);
                    String goodsKey = initParams.getString("goodsKey");

                    // extraData stays null when the "extraData" key is missing or JSON null.
                    // Otherwise only the keys present are copied, so an empty object gives an
                    // empty map.
                    Map<String, Object> extraData = null;
                    if (!initParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject jsonExtraData = initParams.getJSONObject("extraData");
                        // game_server_id is read as a string and then parsed, so both 7 and "7"
                        // become Integer 7. A value such as "abc" or 7.5 throws
                        // NumberFormatException, which the catch below turns into an
                        // INVALID_PARAMETER result.
                        if (!jsonExtraData.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(jsonExtraData.getString("game_server_id")));
                        }
                        if (!jsonExtraData.isNull("char_key")) {
                            extraData.put("char_key", jsonExtraData.getString("char_key"));
                        }
                        if (!jsonExtraData.isNull("char_name")) {
                            extraData.put("char_name", jsonExtraData.getString("char_name"));
                        }
                    }

                    // The types array must list the parameter types of the target createOrder in
                    // the same order as the arguments that follow: activity as Context, goodsKey,
                    // extraData as Map, then the callback. Unlike getItems, purchase and restore,
                    // no SdkParams metadata is passed.
                    Class[] types = new Class[] {Context.class, String.class, Map.class, NcCallback.class};
                    Utils.invokePrivateMethod(NcOneStorePaymentV2.class, "createOrder", types, activity, goodsKey, extraData,

                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            });
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcOneStorePaymentV2_CreateOrder.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Expects a "goodsKeys" JSON array, which JsonUtils converts to a List<String> before the
     * query. A missing or non-array value ends in an INVALID_PARAMETER error with the GetItems
     * domain code.
     */
    public void getItems(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentV2Unreal getItems Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);

                    List<String> goodsKeys = JsonUtils.toJsonStringList(initParams.getJSONArray("goodsKeys"));

                    // The metadata carried by SdkParams is passed last, after the callback, as in
                    // the other methods that forward it.
                    NcOneStorePaymentV2.getItems(activity, goodsKeys, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcOneStorePaymentV2_GetItems.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Reads "promotionApplicable" and "goodsKey". If reading either throws JSONException, no
     * purchase starts and the error callback fires instead.
     */
    public void purchase(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentV2Unreal purchase Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);

                    boolean promotionApplicable = initParams.getBoolean("promotionApplicable");
                    String goodsKey = initParams.getString("goodsKey");

                    // Builds extraData the same way as createOrder, plus "quantity", which is
                    // parsed to an Integer like game_server_id; {"quantity":"3"} becomes 3.
                    Map<String, Object> extraData = null;
                    if (!initParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject jsonExtraData = initParams.getJSONObject("extraData");
                        if (!jsonExtraData.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(jsonExtraData.getString("game_server_id")));
                        }
                        if (!jsonExtraData.isNull("char_key")) {
                            extraData.put("char_key", jsonExtraData.getString("char_key"));
                        }
                        if (!jsonExtraData.isNull("char_name")) {
                            extraData.put("char_name", jsonExtraData.getString("char_name"));
                        }
                        if (!jsonExtraData.isNull("quantity")) {
                            extraData.put("quantity", Integer.parseInt(jsonExtraData.getString("quantity")));
                        }
                    }

                    NcOneStorePaymentV2.purchase(activity, goodsKey, promotionApplicable, extraData,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            }, initParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcOneStorePaymentV2_Purchase.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Completes a purchase from an order object supplied by the caller in "oneStoreOrderDatum"
     * instead of a goods key. The JSONObject is handed over as is, without building extraData.
     */
    public void purchaseManual(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentUnreal purchase Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);

                    JSONObject oneStoreOrderDatum = initParams.getJSONObject("oneStoreOrderDatum");
                    boolean promotionApplicable = initParams.getBoolean("promotionApplicable");

                    // Selects the purchase method taking Context, JSONObject, boolean and
                    // NcCallback, in that order. The list names primitive boolean, so the target
                    // is looked up with a boolean parameter rather than Boolean.
                    Class[] types = new Class[] {Context.class, JSONObject.class, boolean.class, NcCallback.class};
                    Utils.invokePrivateMethod(NcOneStorePaymentV2.class, "purchase", types, activity, oneStoreOrderDatum,
                            promotionApplicable, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    });
                } catch (JSONException e) {
                    // Errors here are reported under the NcOneStorePaymentV2_Purchase domain code,
                    // the same code purchase uses, so the native side cannot tell the two apart by
                    // domain alone.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcOneStorePaymentV2_Purchase.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Buys the same goods key repeatCount times. Besides the final result through nativeCallback,
     * events reported to the SDK listener are forwarded through nativePurchaseRepeatedlyEvent.
     */
    public void purchaseRepeatedly(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentV2Unreal purchaseRepeatedly Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is registered before the parameters are parsed, so it is set on
                    // NcPlatformSdk even when parsing then fails and no purchase starts.
                    NcPlatformSdk.setOnPurchaseRepeatedlyEventListener(new OnPurchaseRepeatedlyEventListener() {
                        @Override
                        public void onCustomValueEvent(int eventValueType, String eventValue) {
                            // Each event is turned into a JSON string from its type and value and
                            // sent without a callback id, so the native side must route these
                            // events itself rather than by request.
                            nativePurchaseRepeatedlyEvent(Utils.toPurchaseRepeatedlyEventJsonString(eventValueType, eventValue));
                        }
                    });

                    SdkParams initParams = new SdkParams(jsonParamsString);

                    boolean promotionApplicable = initParams.getBoolean("promotionApplicable");
                    String goodsKey = initParams.getString("goodsKey");
                    // repeatCount is taken as given with no range check here, so a zero or
                    // negative count reaches the SDK unchanged.
                    int repeatCount = initParams.getInt("repeatCount");

                    Map<String, Object> extraData = null;
                    if (!initParams.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject jsonExtraData = initParams.getJSONObject("extraData");
                        if (!jsonExtraData.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(jsonExtraData.getString("game_server_id")));
                        }
                        if (!jsonExtraData.isNull("char_key")) {
                            extraData.put("char_key", jsonExtraData.getString("char_key"));
                        }
                        if (!jsonExtraData.isNull("char_name")) {
                            extraData.put("char_name", jsonExtraData.getString("char_name"));
                        }
                        if (!jsonExtraData.isNull("quantity")) {
                            extraData.put("quantity", Integer.parseInt(jsonExtraData.getString("quantity")));
                        }
                    }

                    NcOneStorePaymentV2.purchaseRepeatedly(activity, goodsKey,
                            promotionApplicable, repeatCount, extraData,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            }, initParams.getMetaData());
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcOneStorePaymentV2_PurchaseRepeatedly.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Needs no fields of its own; the JSON string is parsed only for the metadata. A string that
     * SdkParams cannot parse still yields an INVALID_PARAMETER error under the Restore domain
     * code.
     */
    public void restore(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcOneStorePaymentV2Unreal restore Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams initParams = new SdkParams(jsonParamsString);

                    NcOneStorePaymentV2.restore(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult ncResult) {
                            nativeCallback(callbackId, ncResult.toJsonString());
                        }
                    }, initParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcOneStorePaymentV2_Restore.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Implemented in native code. key is the callbackId given to the public method, and resultJson
     * is either the NcResult serialized by toJsonString or an error built by NcResultBuilder.
     */
    private static native void nativeCallback(String key, String resultJson);
    /**
     * Carries one repeated-purchase event as JSON built by
     * Utils.toPurchaseRepeatedlyEventJsonString. Each of the two classes declares its own copy of
     * these native methods.
     */
    private static native void nativePurchaseRepeatedlyEvent(String resultJson);
}
