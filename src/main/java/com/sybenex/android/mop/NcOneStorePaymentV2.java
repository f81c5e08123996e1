/*
 * Forwards ONE store item lookups, purchases, repeated purchases and restores to
 * StorePaymentManager.ONE_STORE. The public static calls take the caller's MetaData and check the
 * activity and the goods key or keys. The two private instance methods take no MetaData and start
 * from MetaData.get(null). Every path wraps the callback for the API log before Validate runs, so
 * validation failures are logged as well.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Static payment entry points for ONE store. Each one tags the MetaData, wraps the callback for
 * logging, validates, then hands off to the store's payment manager. The engine reaches
 * createOrder and the order purchase by reflection, through an instance.
 */
public class NcOneStorePaymentV2 {
    private static final String TAG = NcOneStorePaymentV2.class.getSimpleName();

    private NcOneStorePaymentV2() {
    }

    public static void getItems(Activity activity, List<String> goodsKeys, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getItems", NcDomain.NcOneStorePaymentV2_GetItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        // Both the activity and the key list are checked. Only the keys reach the manager, and the
        // activity is not forwarded.
        validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));
        if (!validate.isValid()) {
            return;
        }

        StorePaymentManager.ONE_STORE.getItems(goodsKeys, callback, metaData);
    }

    public static void purchase(Activity activity, String goodsKey, boolean promotionApplicable, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "purchase", NcDomain.NcOneStorePaymentV2_Purchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("promotionApplicable=%s, extraData=%s", promotionApplicable, extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        // The manager takes extraData before promotionApplicable, which is the reverse of this
        // method's parameter order.
        StorePaymentManager.ONE_STORE.purchase(goodsKey, extraData, promotionApplicable, callback, metaData);
    }

    public static void purchaseRepeatedly(Activity activity, String goodsKey, boolean promotionApplicable, int repeatCount, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "purchaseRepeatedly", NcDomain.NcOneStorePaymentV2_PurchaseRepeatedly);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // repeatCount is logged but not bounded, so zero or negative counts reach
        // purchaseRepeatedly unchanged.
        validate.setLog("promotionApplicable=%s, repeatCount=%s, extraData=%s", promotionApplicable, repeatCount, extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        StorePaymentManager.ONE_STORE.purchaseRepeatedly(goodsKey, repeatCount, extraData, promotionApplicable, callback, metaData);
    }

    public static void restore(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "restore", NcDomain.NcOneStorePaymentV2_Restore);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // Restore passes null for extra data, since this entry point accepts none.
        StorePaymentManager.ONE_STORE.restore(null, callback, metaData);
    }

    private void createOrder(Context context, String goodsKey, Map extraData, NcCallback callback) {
        // The caller supplies no MetaData, so this call starts from MetaData.get(null) and logs
        // under the createOrder domain.
        MetaData metaData = MetaData.get(null).setApiInfo(TAG, "createOrder", NcDomain.NcOneStorePaymentV2_CreateOrder);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        // Only goodsKey is checked. The context is not validated and is not passed on.
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        // The raw Map is handed to the manager as received, including null.
        StorePaymentManager.ONE_STORE.createOrder(goodsKey, extraData, callback, metaData);
    }

    private void purchase(Context context, JSONObject oneStoreOrderDatum, boolean promotionApplicable, NcCallback callback) {
        // This logs under the same name and domain as the public purchase, so both purchase paths
        // appear alike in the API log.
        MetaData metaData = MetaData.get(null).setApiInfo(TAG, "purchase", NcDomain.NcOneStorePaymentV2_Purchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("promotionApplicable=%s", promotionApplicable);
        // oneStoreOrderDatum is the only argument checked. promotionApplicable is forwarded after
        // it to purchaseOrder.
        validate.addValidator(new NotEmptyValidator("oneStoreOrderDatum", oneStoreOrderDatum));
        if (!validate.isValid()) {
            return;
        }

        StorePaymentManager.ONE_STORE.purchaseOrder(oneStoreOrderDatum, promotionApplicable, callback, metaData);
    }
}
