/*
 * Forwards Samsung store item lookups, purchases, repeated purchases, restores and the
 * abnormal-refund screen to StorePaymentManager.SAMSUNG. The public static calls take the caller's
 * MetaData and require a non-null activity, plus the goods key or keys where one applies. The two
 * private instance methods start from MetaData.get(null) and take only a key or an order datum.
 * Every path wraps the callback before Validate, so validation failures go through the API log.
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
 * Static payment entry points for the Samsung store. Each one tags the MetaData, wraps the
 * callback for logging, validates, then hands off to the store's payment manager. The engine
 * reaches _createOrder and _purchase by reflection, through an instance.
 */
public class NcSamsungPayment {
    private static final String TAG = NcSamsungPayment.class.getSimpleName();

    private NcSamsungPayment() {
    }

    public static void getItems(Activity activity, List<String> goodsKeys, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getItems", NcDomain.NcSamsungPayment_GetItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        // The activity is checked but only the key list reaches the manager.
        validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));
        if (!validate.isValid()) {
            return;
        }

        StorePaymentManager.SAMSUNG.getItems(goodsKeys, callback, metaData);
    }

    public static void purchase(Activity activity, String goodsKey, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "purchase", NcDomain.NcSamsungPayment_Purchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        // null goes where the ONE store passes promotionApplicable. extraData is forwarded
        // uncopied and may be null.
        StorePaymentManager.SAMSUNG.purchase(goodsKey, extraData, null, callback, metaData);
    }

    public static void purchaseRepeatedly(Activity activity, String goodsKey, int repeatCount, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "purchaseRepeatedly", NcDomain.NcSamsungPayment_PurchaseRepeatedly);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // repeatCount is logged but not bounded, so zero or negative counts reach
        // purchaseRepeatedly.
        validate.setLog("repeatCount=%s, extraData=%s", repeatCount, extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        // As in purchase, the promotion slot is null and extraData is passed through unchanged.
        StorePaymentManager.SAMSUNG.purchaseRepeatedly(goodsKey, repeatCount, extraData, null, callback, metaData);
    }

    public static void restore(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "restore", NcDomain.NcSamsungPayment_Restore);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // Restore passes null extra data, since this entry point accepts none.
        StorePaymentManager.SAMSUNG.restore(null, callback, metaData);
    }

    public static void showAbnormalRefund(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showAbnormalRefund", NcDomain.NcSamsungPayment_ShowAbnormalRefund);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // This is the only Samsung call that forwards the activity itself to the manager.
        StorePaymentManager.SAMSUNG.showAbnormalRefund(activity, callback, metaData);
    }

    private void _createOrder(Context context, String goodsKey, Map extraData, NcCallback callback) {
        // The log names this call createOrder but files it under NcSamsungPayment_Purchase, the
        // domain that both purchase paths use.
        MetaData metaData = MetaData.get(null).setApiInfo(TAG, "createOrder", NcDomain.NcSamsungPayment_Purchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        // Only goodsKey is checked. The context is neither validated nor forwarded.
        validate.addValidator(new NotEmptyValidator("goodsKey", goodsKey));
        if (!validate.isValid()) {
            return;
        }

        // The raw Map goes to createOrder as received, including null.
        StorePaymentManager.SAMSUNG.createOrder(goodsKey, extraData, callback, metaData);
    }

    private void _purchase(Context context, JSONObject samsungOrderDatum, NcCallback callback) {
        // There is no caller MetaData, so this starts from MetaData.get(null) and logs as purchase
        // under the same domain as the public purchase.
        MetaData metaData = MetaData.get(null).setApiInfo(TAG, "purchase", NcDomain.NcSamsungPayment_Purchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // samsungOrderDatum is the only argument checked before purchaseOrder.
        validate.addValidator(new NotEmptyValidator("samsungOrderDatum", samsungOrderDatum));
        if (!validate.isValid()) {
            return;
        }

        // null again fills the promotion slot that the ONE store variant passes as
        // promotionApplicable.
        StorePaymentManager.SAMSUNG.purchaseOrder(samsungOrderDatum, null, callback, metaData);
    }
}
