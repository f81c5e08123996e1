/*
 * Bridges Samsung payment requests from native code to NcSamsungPayment. Each public method takes
 * a callback id, an Activity and a JSON params string, posts its work to the Activity's UI thread,
 * parses the params there and forwards them to the payment layer. SDK results and parse errors
 * return through nativeCallback under the same callback id, which is how the native side matches
 * answers to requests. When parsing fails, the payment call is skipped and the caller gets an
 * INVALID_PARAMETER error under that method's domain code. purchaseRepeatedly also registers a
 * listener whose events flow through nativePurchaseRepeatedlyEvent, which carries no callback id.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcSamsungPayment;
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

public class NcSamsungPaymentUnreal {

    private static final String TAG = NcSamsungPaymentUnreal.class.getSimpleName();

    public void getItems(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal getItems Start with params : "+ jsonParamsString);


        // The work is posted, so this method returns before any parsing. If the params string
        // fails to parse, this callbackId gets an INVALID_PARAMETER error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // goodsKeys must be a JSON array, and it is turned into a list of strings
                    // before the lookup; if getJSONArray throws, control jumps to the
                    // INVALID_PARAMETER branch and getItems is never called.
                    List<String> goodsKeys = JsonUtils.toJsonStringList(params.getJSONArray("goodsKeys"));


                    NcSamsungPayment.getItems(activity, goodsKeys, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // This runs whenever NcSamsungPayment completes, not necessarily
                            // before run() returns, and the result is serialized to JSON so native
                            // code parses a single format for successes and errors alike.
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The error is serialized the same way as a normal result and carries the
                    // GetItems domain code and the exception message.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_GetItems.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * This follows the same posting and error path as getItems. What differs is the optional
     * extraData, which is narrowed to three known keys before the purchase call.
     */
    public void purchase(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal purchase Start with params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String goodsKey = params.getString("goodsKey");
                    Map<String, Object> extraData = null;

                    // If params reports extraData as null, the map stays null and purchase
                    // receives null. A present object yields a map, which is empty when none of
                    // the three keys is set, and any other keys in it are dropped.
                    if(!params.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraDataObj = params.getJSONObject("extraData");
                        if(!extraDataObj.isNull("game_server_id")) {
                            // game_server_id is read as a string and stored as an Integer: "12"
                            // becomes 12, while "abc" or "12.5" throws NumberFormatException,
                            // which the catch below turns into INVALID_PARAMETER just like a JSON
                            // error.
                            extraData.put("game_server_id", Integer.parseInt(extraDataObj.getString("game_server_id")));
                        }
                        if(!extraDataObj.isNull("char_key")) {
                            extraData.put("char_key", extraDataObj.getString("char_key"));
                        }
                        if(!extraDataObj.isNull("char_name")) {
                            extraData.put("char_name", extraDataObj.getString("char_name"));
                        }
                    }


                    NcSamsungPayment.purchase(activity, goodsKey, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());

                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_Purchase.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * This takes a prebuilt samsungOrderDatum object instead of a goods key and hands it to
     * NcSamsungPayment's _purchase through Utils.invokePrivateMethod; unlike purchase, it passes
     * no metadata.
     */
    public void purchaseManual(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal purchase Start with params : "+ jsonParamsString);

         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    JSONObject samsungOrderDatum = params.getJSONObject("samsungOrderDatum");

                    // This array lists the parameter types, in order, used to find _purchase: the
                    // Activity as a Context, then the order object, then the callback. The
                    // arguments after it must line up with these types.
                    Class cls[] = new Class[]{Context.class, JSONObject.class, NcCallback.class};

                    Utils.invokePrivateMethod(NcSamsungPayment.class, "_purchase", cls, activity, samsungOrderDatum, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    });


                } catch (JSONException e) {
                    // Only JSONException is caught here, so this reply covers a missing or
                    // non-object samsungOrderDatum, and it is reported under the Purchase domain
                    // code.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_Purchase.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void restore(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal restore Start with params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // restore takes no fields from the params and parses them only for the
                    // metadata, so a malformed string ends in INVALID_PARAMETER and no restore is
                    // started.
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcSamsungPayment.restore(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_Restore.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * This builds extraData exactly as purchase does, then calls _createOrder through
     * Utils.invokePrivateMethod with no metadata argument.
     */
    public void createOrder(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal createOrder Start with params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String goodsKey = params.getString("goodsKey");
                    Map<String, Object> extraData = null;

                    if(!params.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraDataObj = params.getJSONObject("extraData");
                        if(!extraDataObj.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(extraDataObj.getString("game_server_id")));
                        }
                        if(!extraDataObj.isNull("char_key")) {
                            extraData.put("char_key", extraDataObj.getString("char_key"));
                        }
                        if(!extraDataObj.isNull("char_name")) {
                            extraData.put("char_name", extraDataObj.getString("char_name"));
                        }
                    }

                    // The listed types are Context, String, Map and NcCallback, matching the order
                    // of the four arguments after them; extraData is passed even when it is null.
                    Class cls[] = new Class[]{Context.class, String.class, Map.class, NcCallback.class};

                    Utils.invokePrivateMethod(NcSamsungPayment.class, "_createOrder", cls, activity, goodsKey, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    });


                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // Parse errors here are reported under the Purchase domain code, the same one
                    // that purchase and purchaseManual use.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_Purchase.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void showAbnormalRefund(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal showAbnormalRefund Start with params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Like restore, this reads only the metadata from params before calling
                    // NcSamsungPayment.showAbnormalRefund with the Activity.
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcSamsungPayment.showAbnormalRefund(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_ShowAbnormalRefund.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void purchaseRepeatedly(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcSamsungPaymentUnreal purchaseRepeatedly Start with params : "+ jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is set before the params are parsed, so it is in place even
                    // when parsing then fails and no purchase starts. Its events reach native code
                    // without any callbackId.
                    NcPlatformSdk.setOnPurchaseRepeatedlyEventListener(new OnPurchaseRepeatedlyEventListener() {
                        @Override
                        public void onCustomValueEvent(int errorCode, String errorString) {
                            nativePurchaseRepeatedlyEvent(Utils.toPurchaseRepeatedlyEventJsonString(errorCode, errorString));
                        }
                    });

                    SdkParams params = new SdkParams(jsonParamsString);

                    String goodsKey = params.getString("goodsKey");
                    // repeatCount is required: if getInt throws, the purchase is not started and
                    // the caller gets INVALID_PARAMETER under the PurchaseRepeatedly code.
                    int repeatCount = params.getInt("repeatCount");
                    Map<String, Object> extraData = null;

                    if(!params.isNull("extraData")) {
                        extraData = new HashMap<>();
                        JSONObject extraDataObj = params.getJSONObject("extraData");
                        if(!extraDataObj.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(extraDataObj.getString("game_server_id")));
                        }
                        if(!extraDataObj.isNull("char_key")) {
                            extraData.put("char_key", extraDataObj.getString("char_key"));
                        }
                        if(!extraDataObj.isNull("char_name")) {
                            extraData.put("char_name", extraDataObj.getString("char_name"));
                        }
                    }


                    // The outcome of the repeated purchase comes back through nativeCallback under
                    // callbackId, a channel separate from the event stream registered above.
                    NcSamsungPayment.purchaseRepeatedly(activity, goodsKey, repeatCount, extraData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());

                } catch (JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcSamsungPayment_PurchaseRepeatedly.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * This is implemented in native code and receives the JSON that
     * Utils.toPurchaseRepeatedlyEventJsonString builds from each error code and string the
     * listener gets.
     */
    private native static void nativePurchaseRepeatedlyEvent(String json);
    /**
     * This is implemented in native code; each call delivers one JSON result string for the
     * request identified by callbackId.
     */
    private native static void nativeCallback(String callbackId, String result);
}
