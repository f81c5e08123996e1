/*
 * Consumes coupons and lists already consumed ones for the signed-in session, using either a token
 * the caller supplies or one obtained after opening an NFC reader screen. Each path first reads
 * the stored session and, when it is empty, hands off to the inherited logout path without sending
 * anything. Results reach the caller's NcCallback as a success built from the response data, or as
 * an error built from the response that checkSessionError passes to its continuation. The NFC path
 * registers its callbacks before starting the reader screen.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.CouponRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

class CouponManager extends BaseManager {
    final static String TAG = CouponManager.class.getSimpleName();

    private static final String PARAM_KEY_MAX_WAITING_TIME = "max_waiting_time";

    private static CouponManager mInstance = null;

    private CouponManager() {
    }

    /**
     * Creates the shared instance on first call; the second null check, made while holding the
     * class lock, stops two threads that both saw null from each creating one.
     */
    static CouponManager get() {
        if (mInstance == null) {
            synchronized (CouponManager.class) {
                if (mInstance == null)
                    mInstance = new CouponManager();
            }
        }

        return mInstance;
    }

    /**
     * Called only from showNfcReaderForConsumption, after both of its callbacks are registered.
     */
    private void startNfcReader(Activity activity, int waitingTime) {
        Bundle data = new Bundle();
        data.putInt(NcNfcReaderFragment.EXTRA_ACTION, NcNfcReaderFragment.ACTION_CONSUME_COUPON);
        data.putInt(NcNfcReaderFragment.EXTRA_MAX_WAITING_TIME, waitingTime);
        Utils.startNcSingleTopActivity(activity, NcNfcReaderFragment.class, data);
    }

    /**
     * meta must be non-null, since its API domain is read even on the no-session path. Optional
     * values enter the body only when present: with gameServerId 3, charKey "" and charName "Ann",
     * the body is {"game_server_id":3,"char_name":"Ann"}.
     */
    void consumeCoupon(String token, Short gameServerId, String charKey, String charName, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();

        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        if (gameServerId != null) {
            params.put("game_server_id", gameServerId);
        }

        if (!TextUtils.isEmpty(charKey)) {
            params.put("char_key", charKey);
        }

        if (!TextUtils.isEmpty(charName)) {
            params.put("char_name", charName);
        }

        CouponRequest.consumeCoupon(params, token, session, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                final NcJSONObject data = response.getData();
                // A null callback drops the result silently, on success and on error alike.
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // The caller hears of the failure only if checkSessionError runs this
                // continuation.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * index and pageSize are passed to CouponRequest unchanged. The session check and result
     * handling are the same as in consumeCoupon.
     */
    void getConsumedCoupons(int index, int pageSize, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();

        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        CouponRequest.getConsumedCoupons(index, pageSize, session, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                final NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * Returns null when no session is stored, so callers must check before using the token.
     */
    NcAccessToken makeNcAccessToken() {
        String session = NcPreference.getSession();

        if (TextUtils.isEmpty(session)) {
            return null;
        }

        return new NcAccessToken(NcAccessToken.Type.SESSION, session);
    }

    /**
     * The session is read once here and captured, so the later consume request uses the session as
     * it was when the reader was opened.
     */
    void showNfcReaderForConsumption(Activity activity, final Map<String, Object> params, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();

        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.NfcReaderForConsumption, callback);
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.COUPON_SHOW_NFC_READER_FOR_CONSUMPTION, new InternalCallback() {
            @Override
            public Object callback(Object... args) {
                // args have a fixed shape: args[0] is the success flag, and args[1] is an int
                // result code on failure or the String token on success. Any other shape fails a
                // cast with ClassCastException.
                boolean succeeded = (boolean) args[0];

                if (!succeeded) {
                    int resultCode = (int) args[1];

                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(resultCode)));
                    }

                    return null;
                }

                String token = (String) args[1];
                NcJSONObject requestParams = new NcJSONObject();

                // Only the character related keys are forwarded to the request
                if (params != null) {
                    // All other keys are dropped from the body, and values are copied as given,
                    // with no type check.
                    for (String paramKey : params.keySet()) {
                        switch (paramKey) {
                            case "game_server_id":
                                requestParams.put(paramKey, params.get(paramKey));
                                break;

                            case "char_key":
                                requestParams.put(paramKey, params.get(paramKey));
                                break;

                            case "char_name":
                                requestParams.put(paramKey, params.get(paramKey));
                                break;
                        }
                    }
                }

                LogUtils.d(TAG, "NfcReaderForConsumption params: " + requestParams.toString());
                CouponRequest.consumeCoupon(requestParams, token, session, new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        final NcJSONObject data = response.getData();
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(data));
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
                return null;
            }
        });

        // The timeout can only be raised. An Integer max_waiting_time at least the default
        // replaces it. A smaller value, a Long or String, or a missing key keeps the default. With
        // default D, D+10 is used and D-1 is ignored.
        int waitingTime = NcNfcReaderFragment.DEFAULT_MAX_WAITING_TIME;
        if (params != null && params.get(PARAM_KEY_MAX_WAITING_TIME) instanceof Integer) {
            Integer value = (Integer) params.get(PARAM_KEY_MAX_WAITING_TIME);
            if (value != null) {
                if (value >= waitingTime) {
                    waitingTime = value;
                }
            }
        }

        startNfcReader(activity, waitingTime);
    }
}
