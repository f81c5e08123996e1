/*
 * Exposes daily stamp queries and reward claims as static calls. Each call tags the MetaData with
 * its API name and domain, wraps the callback for logging, and runs a Validate. It then passes its
 * arguments unchanged to DailyStampManager, which completes the wrapped callback. Only takeRewards
 * has a real argument check, so the other two calls rely on isValid alone before reaching the
 * manager.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;
import java.util.Map;

/**
 * Static daily stamp entry points. Each one tags the MetaData, wraps the callback for logging,
 * validates, then hands off to DailyStampManager.
 */
public class NcDailyStamp {
    private static final String TAG = NcDailyStamp.class.getSimpleName();

    public static void getMyDashboards(List<Integer> dailyDashIds, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMyDashboards", NcDomain.NcDailyStamp_GetMyDashboards);
        callback = ApiLogHelper.wrap(callback, metaData);

        // Both lists may be null: a null id list asks for every dashboard.
        Validate validate = new Validate(callback, metaData);
        // Both arguments are logged, and no validators are added before isValid.
        validate.setLog("dailyDashIds=%s, extraData=%s", dailyDashIds, extraData);
        if (!validate.isValid()) {
            return;
        }

        DailyStampManager.get().getMyDashboards(dailyDashIds, extraData, callback, metaData);
    }

    public static void getPolicyInfo(boolean isCompact, List<Integer> dailyDashIds, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getPolicyInfo", NcDomain.NcDailyStamp_GetPolicyInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        // Neither argument is checked, so isCompact and the id list are only logged and then
        // passed through unchanged.
        Validate validate = new Validate(callback, metaData);
        validate.setLog("isCompact=%s, dailyDashIds=%s", isCompact, dailyDashIds);
        if (!validate.isValid()) {
            return;
        }

        DailyStampManager.get().getPolicyInfo(isCompact, dailyDashIds, callback, metaData);
    }

    public static void takeRewards(List<Object> targetRewards, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "takeRewards", NcDomain.NcDailyStamp_TakeRewards);
        callback = ApiLogHelper.wrap(callback, metaData);

        // The manager walks the reward list, so only null is refused here; an empty list is sent.
        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotNullValidator("targetRewards", targetRewards));
        if (!validate.isValid()) {
            return;
        }

        // targetRewards is known to be non-null here. extraData is neither checked nor logged, and
        // is passed on as given.
        DailyStampManager.get().takeRewards(targetRewards, extraData, callback, metaData);
    }
}
