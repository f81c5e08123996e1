/*
 * Each constant ties a store name to the server path that completes its purchases and to the pg
 * IDs that getStorePgIds reports. Every server call goes through send(), which needs the stored
 * session. complete() consumes the posted purchases in the store only after the server answers
 * without error. A purchase runs createOrder and then purchaseOrder, which pays through a
 * StoreBillingClient and posts the purchase data with the order datum. BillingStatus stops single
 * and repeated purchases from overlapping, and restore and deliverYoutubeRewards differ only in
 * the path they post to.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.Apis;
import com.sybenex.android.mop.billing.BillingConstants;
import com.sybenex.android.mop.billing.BillingStatus;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import services.BillingStore;

/**
 * Payment flow of one store. An order is created on the payment server, paid in the store, and
 * the store's purchase data is sent back to the server, which delivers the goods.
 */
class StorePaymentManager extends BasePaymentManager {
    static final StorePaymentManager GOOGLE = new StorePaymentManager("google", "/mpay/v1.0/payment/complete/google",
                                                                      BillingConstants.PAYMENT_PROVIDER_GOOGLE);
    static final StorePaymentManager ONE_STORE = new StorePaymentManager("onestore", Apis.ONESTORE_PAY_COMPLETE_V2, 3);
    static final StorePaymentManager SAMSUNG = new StorePaymentManager("samsung", Apis.SAMSUNG_PAY_COMPLETE, 5);

    private final String mStoreName;
    private final String mCompletePath;
    private final List<Integer> mPgIds;

    private StorePaymentManager(String storeName, String completePath, Integer... pgIds) {
        mStoreName = storeName;
        mCompletePath = completePath;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so callers of
        // getStorePgIds cannot add or remove IDs.
        mPgIds = Arrays.asList(pgIds);
    }

    @Override
    public List<Integer> getStorePgIds() {
        return mPgIds;
    }

    /**
     * The store's catalogue entries of the goods keys, under item_list.
     */
    void getItems(List<String> goodsKeys, NcCallback callback, MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        NcJSONObject data = new NcJSONObject();
        // Only the store is asked here. No request goes to the payment server.
        data.put(BillingConstants.Keys.ITEM_LIST, new JSONArray(BillingStore.get(mStoreName).queryProducts(goodsKeys)));
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    /**
     * Asks the payment server for an order of the goods; its answer is the order datum.
     */
    void createOrder(String goodsKey, Map<String, Object> extraData, NcCallback callback, MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        NcJSONObject body = new NcJSONObject();
        if (extraData != null) {
            for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                // Extra data goes in first, so goods_key and pg_id, set afterwards, always replace
                // a caller key with the same name.
                body.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
        body.put(BillingConstants.Keys.GOODS_KEY, goodsKey);
        body.put(BillingConstants.Keys.PG_ID, NcEnvironment.get().getPgId());
        send(1, Apis.PAY_TRY, body, callback, meta);
    }

    /**
     * Pays an order in the store and completes it on the payment server, with the promotion flag
     * when the store has one. Only one purchase runs at a time.
     */
    void purchaseOrder(final JSONObject orderDatum, final Boolean promotionApplicable, final NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        // Checked after checkCommonError, so a common error is answered without touching the
        // running state.
        if (BillingStatus.getInstance().isRunning()) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.TOO_BUSY,
                                                            "Another purchase is running: " + BillingStatus.getInstance().getRunningMethod()));
            return;
        }
        // The running method is recorded so that a refused second call's TOO_BUSY message can name
        // it.
        BillingStatus.getInstance().setRunning(true, meta.getApiMethod());
        // Every answer from here on goes through sendCallbackNcResult, which ends the running state.
        final NcCallback done = new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                sendCallbackNcResult(result, callback, false);
            }
        };
        // An order datum with a pg goods key uses that key as the product ID. Without one, its
        // goods key is used.
        String productId = orderDatum.optString(BillingConstants.Keys.PG_GOODS_KEY, orderDatum.optString(BillingConstants.Keys.GOODS_KEY));
        new StoreBillingClient(mStoreName, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    done.onCompleted(result);
                    return;
                }
                NcJSONObject body = new NcJSONObject();
                body.put(BillingConstants.Keys.ORDER_DATUM, orderDatum);
                // purchase_data is a one-element array, the same shape the owned-purchase bodies
                // use, so complete() consumes every entry in the same way.
                body.put(BillingConstants.Keys.PURCHASE_DATA, new JSONArray().put(result.getData()));
                // A null flag leaves the key out of the body entirely. true or false is sent as
                // given.
                if (promotionApplicable != null) {
                    body.put("promotion_applicable", promotionApplicable.booleanValue());
                }
                complete(mCompletePath, body, done, meta);
            }
        }).purchase(meta.getApiDomain(), productId, orderDatum.optString(BillingConstants.Keys.PAYMENT_ID));
    }

    /**
     * createOrder, then purchaseOrder with the order datum it answers.
     */
    void purchase(String goodsKey, Map<String, Object> extraData, Boolean promotionApplicable, final NcCallback callback, final MetaData meta) {
        // Only the repeated-purchase flag is checked here. A running single purchase is refused
        // later, by purchaseOrder.
        if (BillingStatus.getInstance().isPurchaseRepeatedlyRunning()) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.TOO_BUSY,
                                                            "A repeated purchase is running."));
            return;
        }
        purchaseOnce(goodsKey, extraData, promotionApplicable, callback, meta);
    }

    private void purchaseOnce(String goodsKey, Map<String, Object> extraData, final Boolean promotionApplicable, final NcCallback callback, final MetaData meta) {
        createOrder(goodsKey, extraData, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    callback.onCompleted(result);
                } else {
                    // The order datum from createOrder goes straight into purchaseOrder, so an
                    // error from either step reaches the same callback.
                    purchaseOrder(result.getData(), promotionApplicable, callback, meta);
                }
            }
        }, meta);
    }

    /**
     * Buys the goods repeatCount times, one purchase after another; each success is also sent as a
     * purchase-repeatedly event.
     */
    void purchaseRepeatedly(final String goodsKey, int repeatCount, final Map<String, Object> extraData, final Boolean promotionApplicable,
                            NcCallback callback, final MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        if (BillingStatus.getInstance().isPurchaseRepeatedlyRunning()) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.TOO_BUSY,
                                                            "A repeated purchase is running."));
            return;
        }
        // The repeated flag is set before the first purchase, so purchase() and a second
        // purchaseRepeatedly refuse to start while it stays set.
        BillingStatus.getInstance().setPurchaseRepeatedlyRunning(true, meta.getApiMethod());
        ArrayList<String> goodsKeys = new ArrayList<>();
        goodsKeys.add(goodsKey);
        // The lambda ignores goodsKeyIndex because the list holds a single key. Each time the
        // helper calls it, a full createOrder-then-purchaseOrder cycle runs with purchaseCallback.
        internalPurchaseRepeatedlyPayment(goodsKeys, repeatCount, (goodsKeyIndex, purchaseCallback) -> {
            purchaseOnce(goodsKey, extraData, promotionApplicable, purchaseCallback, meta);
            return Unit.INSTANCE;
        }, callback, meta, true);
    }

    /**
     * Sends the paid purchases the store still holds to the payment server, so goods that were
     * paid but not delivered arrive.
     */
    void restore(Map<String, Object> extraData, NcCallback callback, MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        deliverOwnedPurchases(mCompletePath, extraData, callback, meta);
    }

    /**
     * YouTube rewards reach the Play store as purchases; the store's unconsumed ones are sent to
     * the reward delivery.
     */
    void deliverYoutubeRewards(Map<String, Object> extraData, NcCallback callback, MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        deliverOwnedPurchases(Apis.DELIVER_YOUTUBE_REWARDS, extraData, callback, meta);
    }

    /**
     * Sends the store's unconsumed purchases to path with the extra data; with none, the answer is
     * an empty purchase_data list and nothing is sent.
     */
    private void deliverOwnedPurchases(String path, Map<String, Object> extraData, NcCallback callback, MetaData meta) {
        // purchase_data is filled before the empty check, so an empty answer still carries the key
        // with [].
        List<JSONObject> purchases = BillingStore.get(mStoreName).queryPurchases();
        NcJSONObject body = new NcJSONObject();
        body.put(BillingConstants.Keys.PURCHASE_DATA, new JSONArray(purchases));
        if (purchases.isEmpty()) {
            callback.onCompleted(NcResultBuilder.buildSuccess(body));
            return;
        }
        // Extra data goes in after purchase_data here, so a caller key with that name would
        // replace the purchases.
        if (extraData != null) {
            for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                body.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
        complete(path, body, callback, meta);
    }

    /**
     * Shows the store's abnormal-refund list, where refunded goods can be paid again; the answer
     * comes when the list closes.
     */
    void showAbnormalRefund(Activity activity, NcCallback callback, MetaData meta) {
        if (checkCommonError(meta.getApiDomain(), callback, true)) {
            return;
        }
        new StoreRefundDialog(activity, this, callback, meta).show();
    }

    /**
     * The refunded payments of this store's pg id that can be paid again, under payments.
     */
    void getRebillingPayments(NcCallback callback, MetaData meta) {
        // Sent with method code 0 and no body. The pg ID is placed in the query string by
        // String.format.
        send(0, String.format("/mpay/v1.0/payments/rebilling?pg_id=%s", NcEnvironment.get().getPgId()), null, callback, meta);
    }

    /**
     * Posts the purchases; once the server has delivered them they are consumed in the store.
     */
    private void complete(String path, final NcJSONObject body, final NcCallback callback, final MetaData meta) {
        // Consuming waits for a server success. On error the purchases stay unconsumed in the
        // store, so restore can send them again later.
        send(1, path, body, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (!result.hasError()) {
                    JSONArray purchases = body.optJSONArray(BillingConstants.Keys.PURCHASE_DATA);
                    // body is the same object that was sent, so exactly the posted tokens are
                    // consumed. Each entry is read as an object holding purchase_token.
                    for (int i = 0; i < purchases.length(); i++) {
                        BillingStore.get(mStoreName).consume(purchases.optJSONObject(i).optString("purchase_token"));
                    }
                }
                // The caller receives the server's result unchanged, after the consume calls have
                // been started.
                callback.onCompleted(result);
            }
        }, meta);
    }

    private void send(int method, String path, JSONObject body, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }
        // Always a session token here, never the app token that PlatformSdkManager.callApi falls
        // back to.
        new NcHttpRequest(method, path, body, new NcAccessToken(NcAccessToken.Type.SESSION, session), resultListener(callback, meta)).execute(meta);
    }
}
