/*
 * Runs one purchase through BillingStore and passes the result to the inherited
 * sendEventAndDestroyManager, together with the callback kept in mCallback. destroy clears the
 * store reference and then signals the listener.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONObject;

import services.BillingStore;

/**
 * One connection to a store's billing service, for one purchase. The result goes to the callback
 * once the connection is closed.
 */
class StoreBillingClient extends BaseBillingClientManager {
    private BillingStore mStore;

    StoreBillingClient(String storeName, NcCallback callback) {
        mStore = BillingStore.get(storeName);
        mCallback = callback;
    }

    /**
     * Answers the store's purchase data, or USER_CANCELED when the store reports it not paid.
     */
    void purchase(int apiDomain, String productId, String orderId) {
        JSONObject purchase = mStore.purchase(productId, orderId);
        // A null from the store is the only case treated as not paid. Any object, even an empty
        // one, counts as a success.
        if (purchase == null) {
            sendEventAndDestroyManager(NcResultBuilder.buildError(apiDomain, NcError.Error.USER_CANCELED,
                                                                  "The store did not complete the payment."));
        } else {
            sendEventAndDestroyManager(NcResultBuilder.buildSuccess(purchase));
        }
    }

    @Override
    void destroy(OnDestroyListener listener) {
        // The store reference is cleared first, and then the listener is told that the client is
        // gone.
        mStore = null;
        listener.onDestroy();
    }
}
