/*
 * Relays shop requests from native code to NcShop and sends each result back as JSON text. Every
 * public method takes a callbackId, an Activity and a JSON parameter string. On the Activity's UI
 * thread it parses the string into SdkParams and reads the fields it needs. It then calls the
 * matching static NcShop method with a callback that forwards the NcResult's JSON to
 * nativeCallback under the same callbackId, always passing sdkParams.getMetaData() last. A JSON
 * error, or a bad game_server_id where one is parsed, becomes an INVALID_PARAMETER error tagged
 * with that method's NcDomain code. Five methods rebuild extraData from three fixed keys, and the
 * rest pass it through as a generic map.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcShop;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no instance fields, and each public method reads only its arguments. One
 * instance can therefore serve many requests, and concurrent requests are told apart only by their
 * callbackId.
 */
public class NcShopUnreal {

    private static final String TAG = NcShopUnreal.class.getSimpleName();


    /**
     * Implemented outside Java through JNI. Each request hands back its result here as the
     * callbackId it was given plus the JSON text of an NcResult, both from NcShop's onCompleted
     * and from the parse-error path.
     */
    private static native void nativeCallback(String callbackId, String jsonString);


    /**
     * 이상환불 정책 정보를 가져온다
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getAbnormalRefundPolicyInfo(final String callbackId, final Activity activity, final String jsonParamsString) {
        // The raw parameter string goes to the debug log before anything is parsed, so malformed
        // input still shows up in the log.
        LogUtils.d("DEBUG", "NcShopUnreal getAbnormalRefundPolicyInfo Start with params : " + jsonParamsString);

        // The work runs as a Runnable on the Activity's UI thread. If the caller is already on
        // that thread, runOnUiThread runs it at once. Otherwise the Runnable is queued, and this
        // method returns before any parsing or callback happens.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // SdkParams is built inside the try, so a JSONException from parsing reaches
                    // the catch below. Apart from the callback, this call takes only
                    // sdkParams.getMetaData().
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // The anonymous callback captures callbackId, so the reply is matched to this
                    // request even while other requests are pending.
                    NcShop.getAbnormalRefundPolicyInfo(new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            // The NcResult is forwarded unchanged, whether it reports success or
                            // failure, because this class does not inspect it.
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    // Only JSONException is caught here, and the request ends with an
                    // INVALID_PARAMETER error for this callbackId. The same holds for every
                    // method below.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The error is tagged with this method's own NcDomain entry, and each method
                    // below uses its own entry in the same way.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetAbnormalRefundPolicyInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 게임 상품 지급 정책에 따른 상품 리스트를 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getGameGoodsList(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getGameGoodsList Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // goodsKeys is read as a list of strings. extraData is taken whole as a
                    // generic map and is not rebuilt from the three fixed keys the display and
                    // quota methods use.
                    final List<String> goodsKeys = sdkParams.getStringList("goodsKeys");
                    final Map<String, Object> extraData = sdkParams.getObjectMap("extraData");

                    NcShop.getGameGoodsList(goodsKeys, extraData, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetGameGoodsList.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 게임 상품 지급 정책에 따른 상품 리스트를 가져온다. (displayKey 설정)
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getGameGoodsListForDisplay(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getGameGoodsListForDisplay Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // Both strings are read before extraData is looked at, so a JSONException here
                    // means no extraData work is done and NcShop is never called.
                    final String displayKey = sdkParams.getString("displayKey");
                    final String currencyGroupId = sdkParams.getString("currencyGroupId");
                    // Stays null unless the caller sends extraData, so NcShop receives null rather
                    // than an empty map when it is omitted.
                    Map<String, Object> extraData = null;

                    // Only game_server_id, char_key and char_name are copied, each only when
                    // present and not JSON null, and any other key is dropped. Example:
                    // {"game_server_id":"7","char_name":"A","x":1} becomes {game_server_id=7,
                    // char_name=A}.
                    if (!sdkParams.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();

                        final JSONObject extraDataJson = sdkParams.getJSONObject("extraData");
                        if (!extraDataJson.isNull("game_server_id")) {
                            // Stored as an Integer. Both "12" and 12 become 12, because getString
                            // turns a number into its text. Text that is not a plain integer, such
                            // as "12.0" or "abc", makes parseInt throw NumberFormatException, which
                            // the catch below handles in the same way as a JSONException.
                            extraData.put("game_server_id", Integer.parseInt(extraDataJson.getString("game_server_id")));
                        }
                        // char_key and char_name are kept as strings, unlike game_server_id. An
                        // extraData object holding none of the three keys yields an empty map, not
                        // null.
                        if (!extraDataJson.isNull("char_key")) {
                            extraData.put("char_key", extraDataJson.getString("char_key"));
                        }
                        if (!extraDataJson.isNull("char_name")) {
                            extraData.put("char_name", extraDataJson.getString("char_name"));
                        }
                    }

                    NcShop.getGameGoodsListForDisplay(displayKey, currencyGroupId, extraData
                            , new NcCallback() {

                                @Override
                                public void onCompleted(final NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, sdkParams.getMetaData());
                } catch (final JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // e.getMessage() becomes the error text. For a NumberFormatException it quotes
                    // the rejected input, for example For input string: "12.0".
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetGameGoodsListForDisplay.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * goodsIds에 설정된 게임 상품의 한도정보를 가져온다
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getGameGoodsQuotas(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getGameGoodsQuotas Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final String currencyGroupId = sdkParams.getString("currencyGroupId");
                    final List<String> goodsIds = sdkParams.getStringList("goodsIds");
                    Map<String, Object> extraData = null;

                    // The same three-key rule as getGameGoodsListForDisplay applies. Absent
                    // extraData gives null, and present extraData gives a map of whichever of
                    // game_server_id (as Integer), char_key and char_name are set.
                    if (!sdkParams.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();

                        final JSONObject extraDataJson = sdkParams.getJSONObject("extraData");
                        if (!extraDataJson.isNull("game_server_id")) {
                            // Out-of-range ids fail as well. "2147483648" does not fit in an int,
                            // so parseInt throws NumberFormatException and the request ends in the
                            // catch.
                            extraData.put("game_server_id", Integer.parseInt(extraDataJson.getString("game_server_id")));
                        }
                        if (!extraDataJson.isNull("char_key")) {
                            extraData.put("char_key", extraDataJson.getString("char_key"));
                        }
                        if (!extraDataJson.isNull("char_name")) {
                            extraData.put("char_name", extraDataJson.getString("char_name"));
                        }
                    }

                    // NcShop takes goodsIds before currencyGroupId, the reverse of the order in
                    // which they are read above.
                    NcShop.getGameGoodsQuotas(goodsIds, currencyGroupId, extraData, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetGameGoodsQuotas.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 한도 정보를 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getLimits(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getLimits Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // No request fields are read, so the callback and sdkParams.getMetaData() are
                    // the only arguments.
                    NcShop.getLimits(new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetLimits.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 게임이 사용하는 게임 시장 상품 정보를 가져온다
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getMarketGoods(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMarketGoods Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // goodsKeys is fetched as a raw JSONArray and turned into a List<String>
                    // through JsonUtils, whereas the other goods methods use
                    // sdkParams.getStringList.
                    final JSONArray goodsKeysJAry = sdkParams.getJSONArray("goodsKeys");
                    final List<String> goodsKeys = JsonUtils.toJsonStringList(goodsKeysJAry);

                    // The optional settings arrive under the key options rather than extraData and
                    // are passed on as a generic map.
                    final Map<String, Object> options = sdkParams.getObjectMap("options");

                    NcShop.getMarketGoods(goodsKeys, options, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetMarketGoods.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * goodsKeys에 설정된 게임상품의 회원별 지급 정책 적용 여부를 가져온다
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getMyGameGoodsPolicy(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMyGameGoodsPolicy Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final List<String> goodsKeys = sdkParams.getStringList("goodsKeys");
                    // As in getGameGoodsList, extraData is taken whole via getObjectMap, not
                    // rebuilt from the three fixed keys.
                    final Map<String, Object> extraData = sdkParams.getObjectMap("extraData");

                    NcShop.getMyGameGoodsPolicy(goodsKeys, extraData, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetMyGameGoodsPolicy.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 회원의 한도 정보를 조회한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getMyLimit(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMyLimit Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // Only extraData and the metadata are read. extraData follows the three-key
                    // rule, so NcShop.getMyLimit receives null when the caller omits it.
                    Map<String, Object> extraData = null;

                    if (!sdkParams.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();

                        final JSONObject extraDataJson = sdkParams.getJSONObject("extraData");
                        if (!extraDataJson.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(extraDataJson.getString("game_server_id")));
                        }
                        if (!extraDataJson.isNull("char_key")) {
                            extraData.put("char_key", extraDataJson.getString("char_key"));
                        }
                        if (!extraDataJson.isNull("char_name")) {
                            extraData.put("char_name", extraDataJson.getString("char_name"));
                        }
                    }

                    NcShop.getMyLimit(extraData, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetMyLimit.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 회원의 자동결제 리스트를 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getMySubscriptions(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMySubscriptions Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // No request fields are read; like getSubscriptions below, only the callback
                    // and the metadata are passed.
                    NcShop.getMySubscriptions(new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());

                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetMySubscriptions.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });

    }

    /**
     * 대상 회원의 창고 아이템 목록을 조회한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getMyWarehouseItems(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getMyWarehouseItems Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // params is a JSON object handed to NcShop as it is. pageIndex and pageSize
                    // are read as ints with no range check here, so zero or negative values reach
                    // NcShop as given.
                    final JSONObject param = sdkParams.getJsonObject("params");
                    final int pageIndex = sdkParams.getInt("pageIndex");
                    final int pageSize = sdkParams.getInt("pageSize");

                    // The NcShop method is spelled getMyWareHouseItems with a capital H, unlike
                    // the name of this wrapper.
                    NcShop.getMyWareHouseItems(param, pageIndex, pageSize, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetMyWarehouseItems.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * goodsKeys에 설정된 현금성 게임 상품의 구매 한도 정보를 가져온다
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getPaymentGoodsQuotas(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getPaymentGoodsQuotas Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // goodsKeys comes from getStringList, and extraData is rebuilt from the three
                    // fixed keys, as in the quota and display methods.
                    final List<String> goodsKeys = sdkParams.getStringList("goodsKeys");
                    Map<String, Object> extraData = null;

                    if (!sdkParams.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();

                        final JSONObject extraDataJson = sdkParams.getJSONObject("extraData");
                        if (!extraDataJson.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(extraDataJson.getString("game_server_id")));
                        }
                        if (!extraDataJson.isNull("char_key")) {
                            extraData.put("char_key", extraDataJson.getString("char_key"));
                        }
                        if (!extraDataJson.isNull("char_name")) {
                            extraData.put("char_name", extraDataJson.getString("char_name"));
                        }
                    }

                    NcShop.getPaymentGoodsQuotas(goodsKeys, extraData, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetPaymentGoodsQuotas.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 구독 상품 리스트를 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getSubscriptions(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal getSubscriptions Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // This has the same shape as getMySubscriptions: no request fields, only the
                    // callback and the metadata.
                    NcShop.getSubscriptions(new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());

                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_GetSubscriptions.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });

    }

    /**
     * 회원의 한도 정보를 생성 및 변경한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void registerMyLimit(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal registerMyLimit Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // limitId is read first. extraData is optional and copied from the three fixed
                    // keys only, so an unknown key such as "level" is dropped without any error.
                    final String limitId = sdkParams.getString("limitId");
                    Map<String, Object> extraData = null;

                    if (!sdkParams.isNull("extraData")) {
                        extraData = new HashMap<String, Object>();

                        final JSONObject extraDataJson = sdkParams.getJSONObject("extraData");
                        if (!extraDataJson.isNull("game_server_id")) {
                            extraData.put("game_server_id", Integer.parseInt(extraDataJson.getString("game_server_id")));
                        }
                        if (!extraDataJson.isNull("char_key")) {
                            extraData.put("char_key", extraDataJson.getString("char_key"));
                        }
                        if (!extraDataJson.isNull("char_name")) {
                            extraData.put("char_name", extraDataJson.getString("char_name"));
                        }
                    }

                    NcShop.registerMyLimit(limitId, extraData, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException | NumberFormatException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_RegisterMyLimit.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 이상환불 팝업창을 보여준다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void showAbnormalRefundAlert(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal showAbnormalRefundAlert Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // displayType is read as an int. The Activity itself is also passed to NcShop
                    // as the UI context, unlike in the methods above.
                    int displayType = sdkParams.getInt("displayType");

                    NcShop.showAbnormalRefundAlert(activity, displayType, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_ShowAbnormalRefundAlert.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 이상환불 제한 화면을 보여준다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void showAbnormalRefundRestriction(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcShopUnreal showAbnormalRefundRestriction Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // As in showAbnormalRefundAlert, the Activity is handed to NcShop. No request
                    // fields are read besides the metadata.
                    NcShop.showAbnormalRefundRestriction(activity, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcShop_ShowAbnormalRefundRestriction.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }
}
