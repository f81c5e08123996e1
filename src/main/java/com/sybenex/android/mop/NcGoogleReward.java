/*
 * Hands a YouTube reward request, with the caller's extra data, to the Google store payment
 * manager after the usual tagging, log wrapping and activity check.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * Static entry point for YouTube rewards: rewards redeemed in the Play store are delivered to the
 * game account.
 */
public class NcGoogleReward {
    private static final String TAG = NcGoogleReward.class.getSimpleName();

    public static void showYoutubeReward(Activity activity, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showYoutubeReward", NcDomain.NcGoogleReward_ShowYoutubeReward);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // extraData is only written into the log, never checked. A null map reaches
        // deliverYoutubeRewards unchanged.
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        StorePaymentManager.GOOGLE.deliverYoutubeRewards(extraData, callback, metaData);
    }
}
