/*
 * Opens the Play Games achievements view through GoogleAccounts and reports the outcome. After the
 * null check on the activity, a busy check keyed on the API domain can end the call early.
 * Otherwise the callback is wrapped a second time by Utils before either result is delivered
 * through it.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import services.GoogleAccounts;

/**
 * Static entry points for Google Play Games achievements, over the games stand-in
 * (GoogleAccounts).
 */
public class NcGoogleAchievement {
    private static final String TAG = NcGoogleAchievement.class.getSimpleName();

    private NcGoogleAchievement() {}

    /**
     * Shows the achievements; fails while not signed in to Play Games. One showing call at a time.
     */
    public static void showAchievements(Activity activity, NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "showAchievements", NcDomain.NcGoogleAchievement_ShowAchievements);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // valueOf turns the stored domain back into the enum. getApiDomain must return an exact
        // NcDomain constant name, or valueOf throws IllegalArgumentException.
        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, callback)) {
            return;
        }
        // Both outcomes below complete through this wrapped callback, so the Utils wrapper sees
        // every end of the call past the busy check.
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);

        // A false return from showAchievements is the only failure path. It is reported with the
        // UNKNOWN error code under this call's domain.
        if (GoogleAccounts.showAchievements()) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        } else {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN, "Google Play Games is not signed in"));
        }
    }
}
