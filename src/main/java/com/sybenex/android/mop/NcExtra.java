/*
 * Forwards the geolocation request and the store-review prompt to ExtraManager. Both calls tag the
 * MetaData with this API's name and domain, wrap the callback for the API log, then run Validate.
 * If validation fails, the method returns before ExtraManager is reached.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Static entry points for the extra services: geolocation and the store-review prompt.
 */
public class NcExtra {
    private static final String TAG = NcExtra.class.getSimpleName();

    public static void getGeoLocation(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getGeoLocation", NcDomain.NcExtra_GetGeoLocation);
        // The wrap comes after setApiInfo, so the wrapper logs under this call's name and domain.
        // Validate receives the wrapped callback, so anything it reports also goes through the
        // log.
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        ExtraManager.get().getGeoLocation(callback, metaData);
    }

    public static void showGoodReviews(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showGoodReviews", NcDomain.NcExtra_ShowGoodReviews);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The activity is the only argument checked, and it is also what the review prompt is
        // given. getGeoLocation has no validator, so its validation passes on MetaData and
        // callback alone.
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        ExtraManager.get().showGoodReviews(activity, callback, metaData);
    }
}
