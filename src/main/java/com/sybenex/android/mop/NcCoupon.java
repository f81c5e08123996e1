/*
 * Static entry points for coupon operations, each following one pattern: tag the MetaData with
 * this API's name and domain, wrap the callback for API logging, run Validate, and only if it
 * passes delegate to CouponManager with the same callback and MetaData. Invalid input returns
 * early without reaching CouponManager. The NFC reader call also returns early while an earlier
 * call of its domain is still busy, and wraps the callback through
 * Utils.wrapForReleaseApiStatusBusy before delegating.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

public class NcCoupon {
    private static final String TAG = NcCoupon.class.getSimpleName();

    /**
     * Delegates with null MetaData; the full overload builds the MetaData through MetaData.get.
     */
    public static void consumeCoupon(String couponKey, Short serverId, String characterKey, String characterName, NcCallback callback) {
        consumeCoupon(couponKey, serverId, characterKey, characterName, callback, null);
    }

    public static void consumeCoupon(String couponKey, Short serverId, String characterKey, String characterName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "consumeCoupon",
                                                     NcDomain.NcCoupon_ConsumeCoupon);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The log line leaves out couponKey; only the server and character values are recorded.
        validate.setLog("gameServerId=%s, characterKey=%s, characterName=%s", serverId, characterKey,
                        characterName);
        // couponKey is the only validated argument, so serverId and the character fields may be
        // null or empty.
        validate.addValidator(new NotEmptyValidator("couponKey", couponKey));
        if (!validate.isValid()) {
            return;
        }

        CouponManager.get().consumeCoupon(couponKey, serverId, characterKey, characterName, callback, metaData);
    }

    public static void getConsumedCoupons(int pageIndex, int pageSize, NcCallback callback) {
        getConsumedCoupons(pageIndex, pageSize, callback, null);
    }

    public static void getConsumedCoupons(int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getConsumedCoupons",
                                                     NcDomain.NcCoupon_GetConsumedCoupons);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Both paging values get a lower bound of 1, so a pageIndex or pageSize of 0 or below
        // fails validation before any request is made.
        validate.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        validate.addValidator(new RangeValidator("pageSize", pageSize).setMin(1));
        if (!validate.isValid()) {
            return;
        }

        CouponManager.get().getConsumedCoupons(pageIndex, pageSize, callback, metaData);
    }

    public static void showNfcReaderForConsumption(Activity activity, Map<String, Object> extraData, NcCallback callback) {
        showNfcReaderForConsumption(activity, extraData, callback, null);
    }

    public static void showNfcReaderForConsumption(Activity activity, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showNfcReaderForConsumption",
                                                     NcDomain.NcCoupon_ShowNfcReaderForConsumption);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The domain is read back from the MetaData set above, and NcDomain.valueOf throws if that
        // string is not a constant name.
        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, callback)) {
            // Another call of this api is still in progress
            return;
        }

        // The wrapping happens only after the busy check has passed, so a call rejected as busy is
        // never wrapped.
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);
        CouponManager.get().showNfcReaderForConsumption(activity, extraData, callback, metaData);
    }
}
