/*
 * Keeps one store per name; a purchase succeeds only once per setPaid call for its product, and
 * consume drops that token from the owned list.
 */
package services;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app-store billing services (Google Play billing, ONE store and Samsung in-app
 * purchase), which are not part of the project. It lists no products and answers every purchase
 * as not paid. Only a test's own call to setPaid lets the next purchase of one product succeed.
 */
public final class BillingStore {
    private static final Map<String, BillingStore> stores = new HashMap<>();

    private final String name;
    private final List<String> paidProducts = new ArrayList<>();
    private final List<JSONObject> ownedPurchases = new ArrayList<>();

    private BillingStore(String name) {
        this.name = name;
    }

    public static synchronized BillingStore get(String name) {
        BillingStore store = stores.get(name);
        if (store == null) {
            store = new BillingStore(name);
            stores.put(name, store);
        }
        return store;
    }

    /** For tests only: the next purchase of productId in this store is paid (once per call). */
    public static synchronized void setPaid(String name, String productId) {
        get(name).paidProducts.add(productId);
    }

    /** The store's catalogue entries for the ids; the stand-in has none. */
    public List<JSONObject> queryProducts(List<String> productIds) {
        // Always empty here, whereas the real billing services return details of configured
        // products.
        return new ArrayList<>();
    }

    /** Returns the purchase, or null when it is not paid. */
    public synchronized JSONObject purchase(String productId, String orderId) {
        if (!paidProducts.remove(productId)) {
            return null;
        }
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("store", name);
            purchase.put("product_id", productId);
            purchase.put("order_id", orderId);
            purchase.put("purchase_token", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedPurchases.add(purchase);
        return purchase;
    }

    /** Paid purchases that were not consumed yet. */
    public synchronized List<JSONObject> queryPurchases() {
        return new ArrayList<>(ownedPurchases);
    }

    public synchronized void consume(String purchaseToken) {
        for (int i = ownedPurchases.size() - 1; i >= 0; i--) {
            if (purchaseToken.equals(ownedPurchases.get(i).optString("purchase_token"))) {
                ownedPurchases.remove(i);
            }
        }
    }
}
