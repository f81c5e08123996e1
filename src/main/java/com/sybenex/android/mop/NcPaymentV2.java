/*
 * Forwards Google Play item lookups, purchases, restores and the abnormal-refund screen to
 * StorePaymentManager.GOOGLE. Every call tags the MetaData with its own name and domain, wraps the
 * callback for the API log and validates before handing off. getItems and purchase also bound
 * goodsType between CONSUMABLE and NON_RENEWABLE_SUBSCRIPTION. purchase adds that type to a copy
 * of the extra data before it is forwarded.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.billing.BillingConstants;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static payment entry points for the Google Play store. Each one tags the MetaData, wraps the
 * callback for logging, validates, then hands off to the store's payment manager.
 */
public class NcPaymentV2 {
    private static final String TAG = NcPaymentV2.class.getSimpleName();

    public static void getItems(List<String> goodsKeys, int goodsType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getItems", NcDomain.NcPaymentV2_GetItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));
        // goodsType must fall within the CONSUMABLE and NON_RENEWABLE_SUBSCRIPTION constants, set
        // as the minimum and maximum. Only the keys are forwarded to the manager.
        validate.addValidator(new RangeValidator("goodsType", goodsType)
                                      .setMin(BillingConstants.ItemType.CONSUMABLE)
                                      .setMax(BillingConstants.ItemType.NON_RENEWABLE_SUBSCRIPTION));
        if (!validate.isValid()) {
            return;
        }

        StorePaymentManager.GOOGLE.getItems(goodsKeys, callback, metaData);
    }

    public static void purchase(Activity activity, String goodsKey, int goodsType, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "purchase", NcDomain.NcPaymentV2_Purchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        // purchase uses the same goods type bounds as getItems, checked together with the activity
        // and the key.
        validate.addValidator(new RangeValidator("goodsType", goodsType)
                                      .setMin(BillingConstants.ItemType.CONSUMABLE)
                                      .setMax(BillingConstants.ItemType.NON_RENEWABLE_SUBSCRIPTION));
        if (!validate.isValid()) {
            return;
        }

        // The order carries the goods type beside the caller's extra data.
        Map<String, Object> orderData = new HashMap<>();
        // Copying into a new map leaves the caller's extraData untouched and lets a null map
        // through as an order holding only the goods type.
        if (extraData != null) {
            orderData.putAll(extraData);
        }
        // The type is put after putAll, so it overrides any PG_GOODS_TYPE the caller set. For
        // example, extraData {PG_GOODS_TYPE: 1, x: 2} with goodsType 3 gives {x: 2, PG_GOODS_TYPE:
        // 3}.
        orderData.put(BillingConstants.Keys.PG_GOODS_TYPE, goodsType);
        // The null fills the argument slot where the ONE store passes promotionApplicable.
        StorePaymentManager.GOOGLE.purchase(goodsKey, orderData, null, callback, metaData);
    }

    public static void purchaseRepeatedly(Activity activity, String goodsKey, int repeatCount, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "purchaseRepeatedly", NcDomain.NcPaymentV2_PurchaseRepeatedly);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // No goods type is taken or checked here, and repeatCount is only logged.
        validate.setLog("repeatCount=%s, extraData=%s", repeatCount, extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        // Unlike purchase, extraData goes to the manager uncopied and without a goods type entry,
        // with null in the promotion slot.
        StorePaymentManager.GOOGLE.purchaseRepeatedly(goodsKey, repeatCount, extraData, null, callback, metaData);
    }

    /**
     * forApple only picks the API domain the call is logged under; the Android store restores the
     * same way either way.
     */
    public static void restore(boolean forApple, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "restore",
                                                     forApple ? NcDomain.NcPaymentV2_RestoreForApple : NcDomain.NcPaymentV2_Restore);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        // Only the MetaData and callback can fail validation here, since no validator is added.
        if (!validate.isValid()) {
            return;
        }

        // extraData may be null and is passed as is.
        StorePaymentManager.GOOGLE.restore(extraData, callback, metaData);
    }

    public static void showAbnormalRefund(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showAbnormalRefund", NcDomain.NcPaymentV2_ShowAbnormalRefund);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // Unlike restore and getItems, the activity itself is forwarded to the manager.
        StorePaymentManager.GOOGLE.showAbnormalRefund(activity, callback, metaData);
    }
}
