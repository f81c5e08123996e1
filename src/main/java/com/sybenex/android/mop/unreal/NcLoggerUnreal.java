/*
 * Bridges JSON-encoded requests from the native side to the static NcLogger API and reports each
 * outcome back through nativeCallback. Most methods follow one path: log the raw string, move onto
 * the activity's UI thread, parse it with SdkParams, read typed fields by key, call NcLogger, and
 * pass the resulting NcResult JSON to nativeCallback under the caller's callbackId. The send
 * methods forward whatever result NcLogger delivers to their NcCallback. The set methods that take
 * a callbackId answer with a locally built success once the setter returns. setConfiguration alone
 * runs on the calling thread and reports through its boolean return value.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

/**
 * Holds no instance fields, so one instance can serve any number of calls; the callbackId strings
 * are the only link between a request and its reply.
 */
public class NcLoggerUnreal {
    private static final String TAG = "NcLoggerUnreal";

    /**
     * A/B 테스트 로그를 수집합니다.
     */
    public void sendAbLog(final String callbackId, Activity activity, final String jsonParamsString) {
        // The whole parameter string, metadata included, goes to the debug log before parsing, so
        // input that later fails to parse is still recorded.
        LogUtils.d("DEBUG", "NcLogger sendAbLog Start with params : " + jsonParamsString);
        // runOnUiThread runs the Runnable at once if the caller is already on the UI thread and
        // otherwise queues it, so this method may return before NcLogger is called; the reply
        // always arrives later through nativeCallback, never as a return value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing the string or any typed read below may throw JSONException; when it
                    // does, NcLogger is not called and the catch sends the error reply instead.
                    SdkParams params = new SdkParams(jsonParamsString);
                    // eventName is read with getString while value1 and value2 use optDouble,
                    // unlike the other numeric reads in this class. Arguments are evaluated left
                    // to right, so getMetaData runs last, after the callback object is built; if
                    // it throws, sendAbLog is never invoked.
                    NcLogger.sendAbLog(params.getString("eventName"), params.optDouble("value1"),
                            params.optDouble("value2"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // The callback relays NcLogger's result as JSON without inspecting it,
                            // so the reply carries whatever success or error NcLogger reports,
                            // keyed by the callbackId captured from the outer call.
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    // A JSONException is logged and answered with an INVALID_PARAMETER error for
                    // this callbackId. Every handler in this class that uses callbackId behaves
                    // the same way.
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    // The NcDomain code identifies which operation failed, so each handler passes
                    // its own NcLogger_* entry; a handler copied from another must have this entry
                    // changed too, or its errors are reported under the wrong operation.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendAbLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 캠페인 클릭 로그를 수집합니다.
     */
    public void sendCampaignClickLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendCampaignClickLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // campaignId and the metadata are the only fields read; a campaignId that
                    // SdkParams cannot read as a string sends the INVALID_PARAMETER reply under
                    // NcLogger_SendCampaignClickLog.
                    NcLogger.sendCampaignClickLog(params.getString("campaignId"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendCampaignClickLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 캠페인 노출 로그를 수집합니다.
     */
    public void sendCampaignViewLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendCampaignViewLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // duration is read with getLong and passed unchanged; nothing here converts or
                    // scales it, so its unit is whatever NcLogger.sendCampaignViewLog expects.
                    NcLogger.sendCampaignViewLog(params.getString("campaignId"),
                            params.getLong("duration"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendCampaignViewLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 로그 수집기에 custom 로그를 전달합니다.
     */
    public void sendCustomLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendCustomLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getLongMap and getStringMap turn nested JSON objects into typed maps: values
                    // and userData2 become maps with Long values, userData1 a map with String
                    // values.
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Each argument, including the three maps and the immediately flag, is read
                    // before sendCustomLog runs. A JSONException on any single field aborts the
                    // whole log and is answered with an error.
                    NcLogger.sendCustomLog(params.getString("name"),
                            params.getString("category"),
                            params.getString("param1"),
                            params.getString("param2"),
                            params.getLongMap("values"),
                            params.getStringMap("userData1"),
                            params.getLongMap("userData2"),
                            params.getBoolean("immediately"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendCustomLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 게임의 End 로그를 수집합니다.
     */
    public void sendEndLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendEndLog Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Only the two user-data maps and the metadata are read: userData1 with String
                    // values and userData2 with Long values.
                    NcLogger.sendEndLog(params.getStringMap("userData1"), params.getLongMap("userData2"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendEndLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 게임의 설치 로그를 수집합니다.
     */
    public void sendInstallLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendInstallLog Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Reads the same two maps as sendEndLog; only the NcLogger method called and
                    // the error domain differ.
                    NcLogger.sendInstallLog(params.getStringMap("userData1"),
                            params.getLongMap("userData2"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendInstallLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 구매 로그를 수집합니다.
     */
    public void sendPurchaseLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendPurchaseLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Fields are read into locals in this order (goodsName, goodsId, price,
                    // currencyCode, campaignId, then the two maps), so when several are bad, the
                    // error reply carries the message of the first read that fails.
                    String goodsName = params.getString("goodsName");
                    String goodsId = params.getString("goodsId");
                    // price is read with getDouble and passed on without rounding, so a decimal
                    // amount reaches NcLogger as the nearest double value.
                    double price = params.getDouble("price");
                    String currencyCode = params.getString("currencyCode");
                    String campaignId = params.getString("campaignId");
                    Map<String, String> userData1 = params.getStringMap("userData1");
                    Map<String, Long> userData2 = params.getLongMap("userData2");

                    // quantity is read inline with getInt, after every local above and before the
                    // metadata, and it sits between currencyCode and campaignId to match
                    // NcLogger's parameter order.
                    NcLogger.sendPurchaseLog(goodsName, goodsId, price, currencyCode, params.getInt("quantity"),
                            campaignId, userData1, userData2, new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendPurchaseLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 푸시 로그를 수집합니다.
     */
    public void sendPushLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendPushLog Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // pushId is passed exactly as read; only SdkParams' getString can reject it
                    // here.
                    NcLogger.sendPushLog(params.getString("pushId"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendPushLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 게임의 Start 로그를 수집합니다.
     */
    public void sendStartLog(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger sendStartLog Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    NcLogger.sendStartLog(params.getStringMap("userData1"),
                            params.getLongMap("userData2"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SendStartLog.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * A/B 테스트 정보를 설정합니다.
     */
    public void setAbInfo(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setAbInfo Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // setAbInfo takes no callback, so this method cannot see NcLogger's outcome;
                    // the success sent next means only that parsing and the call finished without
                    // a JSONException.
                    NcLogger.setAbInfo(params.getStringMap("abInfo"), params.getMetaData());

                    // The success reply comes after the setter, so a failure in getStringMap or
                    // getMetaData jumps to the catch and no success is ever sent for that
                    // callbackId.
                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SetAbInfo.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 수집기 발송에 필요한 파라미터를 설정합니다.
     */
    public boolean setConfiguration(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setConfiguration Start : Params : " + jsonParamsString);
        // Unlike the other methods, this one has no callbackId and does not post to the UI thread.
        // NcLogger.setConfiguration's boolean is returned directly, and a parse failure yields
        // false without any nativeCallback reply.
        try {
            SdkParams params = new SdkParams(jsonParamsString);
            // getObjectMap reads parameters as a map of untyped values, which is handed to
            // NcLogger as a whole.
            return NcLogger.setConfiguration(params.getObjectMap("parameters"), params.getMetaData());
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
            return false;
        }
    }

    /**
     * 래퍼럴 파라미터를 로그에 추가합니다.
     */
    public void setReferrer(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setReferrer Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    // Follows the setAbInfo pattern: a plain setter call, then a locally built
                    // success reply.
                    NcLogger.setReferrer(params.getString("referrer"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SetReferrer.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 스토어 파라미터를 로그에 추가합니다.
     */
    public void setStore(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setStore Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // store is read as a string; a read failure skips both the setter and the
                    // success reply.
                    NcLogger.setStore(params.getString("store"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SetStore.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 유저 그룹을 로그에 추가합니다.
     */
    public void setUserGroup(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setUserGroup Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // Both group strings are read before the setter runs, so a bad userGroup2 also
                    // leaves userGroup1 unset; setUserGroup is never called with only one of them.
                    NcLogger.setUserGroup(params.getString("userGroup1"), params.getString("userGroup2"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SetUserGroup.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 사용자 게임 아이디를 로그에 추가합니다.
     */
    public void setUserId(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setUserId Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // userId is read with getString and passed with the metadata; the success
                    // reply follows only if both reads and the setter return normally.
                    NcLogger.setUserId(params.getString("userId"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SetUserId.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 유저 레벨(Lv.)을 로그에 추가합니다.
     */
    public void setUserLevel(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcLogger setUserLevel Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // userLevel is the only integer among the setter fields; a value getInt cannot
                    // read sends the INVALID_PARAMETER reply under NcLogger_SetUserLevel.
                    NcLogger.setUserLevel(params.getInt("userLevel"), params.getMetaData());

                    nativeCallback(callbackId, NcResultBuilder.buildSuccess().toJsonString());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException : " + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcLogger_SetUserLevel.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * Implemented in native code. Every reply from this class goes through it as a callbackId plus
     * a JSON string, and the native side must route each reply to the request that supplied that
     * id. Calling it before the native method is bound throws UnsatisfiedLinkError.
     */
    private static native void nativeCallback(String callbackId, String args);
}
