/*
 * Shows one store's abnormal refunds, which are refunded purchases that were still used, and lets
 * the user pay each one again. getRefundData fetches the rebilling payments from the
 * StorePaymentManager and builds the superclass's item map and repayable-key list. It sets mStatus
 * from those two collections and then signals the superclass through its handler. A list button
 * leads to requestRePayment, which places a new purchase and updates or leaves the list depending
 * on the outcome. The first dismiss reports the final status to mCallback, and later dismisses
 * report nothing.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.os.Handler;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.billing.BillingConstants;
import com.sybenex.android.mop.billing.internal.RefundDialog;
import com.sybenex.android.mop.billing.internal.RefundListViewItem;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The abnormal-refund list of one store: purchases that were refunded but used, each of which can
 * be paid again. The callback gets the list's status when the dialog closes.
 */
class StoreRefundDialog extends RefundDialog {
    /**
     * Supplies both the rebilling list and the purchase used to repay an item.
     */
    private final StorePaymentManager mManager;
    private final NcCallback mCallback;
    private final MetaData mMeta;
    /**
     * Set by the first dismiss so that mCallback fires at most once, however often dismiss runs.
     */
    private boolean mAnswered;

    StoreRefundDialog(Context context, StorePaymentManager manager, NcCallback callback, MetaData meta) {
        super(context);
        mManager = manager;
        mCallback = callback;
        mMeta = meta;
    }

    @Override
    protected void getRefundData(final Handler handler) {
        // An error result shows the error alert and leaves the map, key list and status untouched.
        mManager.getRebillingPayments(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    showRefundErrorAlert(result);
                    return;
                }
                // A missing "payments" array gives null, so the loop is skipped and the empty-map
                // branch below reports RESULT_NO_DATA.
                JSONArray payments = result.getData().optJSONArray("payments");
                mRefundListViewItemMap = new HashMap<>();
                mRefundKeyList = new ArrayList<>();
                for (int i = 0; payments != null && i < payments.length(); i++) {
                    JSONObject payment = payments.optJSONObject(i);
                    RefundListViewItem item = new RefundListViewItem();
                    item.setPaymentId(payment.optString(BillingConstants.Keys.PAYMENT_ID));
                    item.setPgPaymentKey(payment.optString(BillingConstants.Keys.PG_PAYMENT_KEY));
                    item.setPgGoodsKey(payment.optString(BillingConstants.Keys.PG_GOODS_KEY));
                    item.setPgGoodsName(payment.optString(BillingConstants.Keys.PG_GOODS_NAME));
                    item.setPgGoodsType(payment.optInt(BillingConstants.Keys.PG_GOODS_TYPE));
                    item.setPgGoodsQuantity(payment.optInt("pg_goods_quantity"));
                    item.setRebillingQuantity(payment.optInt("rebilling_quantity"));
                    // An item can be repaid only while rebilling_quantity is positive, so 0 or a
                    // missing field makes it display-only.
                    item.setRepaymentAble(item.getRebillingQuantity() > 0);
                    item.setPaymentAmount(payment.optString(BillingConstants.Keys.PAYMENT_AMOUNT));
                    item.setDisplayAmount(payment.optString(BillingConstants.Keys.DISPLAY_PRICE));
                    item.setCurrencyCode(payment.optString(BillingConstants.Keys.CURRENCY_CODE));
                    // A missing timestamp reads as 0 and becomes Date(0).
                    item.setPgPaymentSucceeded(new Date(payment.optLong("pg_payment_succeeded")));
                    // Items are keyed by PG payment key, so a duplicate key keeps the last
                    // payment. Only repayable keys enter mRefundKeyList.
                    mRefundListViewItemMap.put(item.getPgPaymentKey(), item);
                    if (item.isRepaymentAble()) {
                        mRefundKeyList.add(item.getPgPaymentKey());
                    }
                }
                if (mRefundListViewItemMap.isEmpty()) {
                    mStatus = RESULT_NO_DATA;
                    showRefundErrorAlert(null);
                    return;
                }
                // For example, three payments with one rebilling_quantity of 2 give
                // RESULT_NOT_COMPLETED; with every quantity at 0 the status is
                // RESULT_ALL_COMPLETED.
                mStatus = mRefundKeyList.isEmpty() ? RESULT_ALL_COMPLETED : RESULT_NOT_COMPLETED;
                // Sent only after the map, key list and status are all set, so the superclass sees
                // a complete list.
                handler.sendEmptyMessage(0);
            }
        }, mMeta);
    }

    @Override
    protected void onListButtonClickEvent(String paymentId, String pgGoodsKey) {
        requestRePayment(paymentId, pgGoodsKey);
    }

    /**
     * Pays the goods again in the store, as a new order whose parent is the refunded payment.
     */
    @Override
    protected void requestRePayment(final String paymentId, String pgGoodsKey) {
        Map<String, Object> order = new HashMap<>();
        // Links the new order to the refunded payment that it pays off.
        order.put(BillingConstants.Keys.PARENT_PAYMENT_ID, paymentId);
        mManager.purchase(pgGoodsKey, order, null, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (!result.hasError()) {
                    // The match is made on paymentId, but the list update needs the item's PG
                    // payment key. A count of 1 is passed for the single repayment.
                    for (RefundListViewItem item : mRefundListViewItemMap.values()) {
                        if (paymentId.equals(item.getPaymentId())) {
                            changeListItemByRefundSuccess(item.getPgPaymentKey(), 1);
                            return;
                        }
                    }
                    // Success with no matching item leaves the list unchanged.
                    notChangeListItem();
                } else if (result.getError().optInt("error") == NcError.Error.USER_CANCELED.getErrorCode()) {
                    notChangeListItem();
                } else {
                    showRefundErrorAlert(result);
                }
            }
        }, mMeta);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the first dismiss reports. The callback always receives a success result whose
        // "status" field holds getStatus().
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        NcJSONObject data = new NcJSONObject();
        data.put("status", getStatus());
        mCallback.onCompleted(NcResultBuilder.buildSuccess(data));
    }
}
