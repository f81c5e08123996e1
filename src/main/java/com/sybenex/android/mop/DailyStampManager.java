/*
 * Fetches the user's daily-stamp dashboards, fetches policy info for them, and claims rewards,
 * each as one DailyStampRequest call authorised by the stored session. Every call needs both a
 * session and an identifier, which is the user id or the game account id depending on
 * NcEnvironment. If either is missing, the call takes the inherited logout path without sending.
 * The identifier only gates the call here and is not added to the body. Bodies are logged at debug
 * level. Results reach the caller's NcCallback as a success from the response data, or as an error
 * once checkSessionError runs its continuation.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.DailyStampRequest;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class DailyStampManager extends BaseManager {
    private static final String TAG = DailyStampManager.class.getSimpleName();

    private static DailyStampManager mInstance = null;

    private DailyStampManager() {
    }

    static DailyStampManager get() {
        if (mInstance == null) {
            synchronized (DailyStampManager.class) {
                if (mInstance == null)
                    mInstance = new DailyStampManager();
            }
        }

        return mInstance;
    }

    /**
     * A null targetDashboards omits daily_dash_id_list, while an empty list sends an empty array.
     * Elements are unboxed to int, so a null element throws NullPointerException before any
     * request is made.
     */
    void getMyDashboards(List<Integer> targetDashboards, Map<String, Object> extraParams, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        final String userId = (NcEnvironment.get().isBasedOnUserId() ? UserManager.getUserId() : UserManager.getGameAccountId());

        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();

        if (targetDashboards != null) {
            JSONArray dashboards = new JSONArray();
            for (int id : targetDashboards) {
                dashboards.put(id);
            }
            params.put("daily_dash_id_list", dashboards);
        }

        // Caller extras are put after the dashboard list, values as given, so the caller's entries
        // are always the later puts.
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                Object value = extraParams.get(key);
                params.put(key, value);
            }
        }

        LogUtils.d(TAG, "getMyDashboards params=%s", params);
        DailyStampRequest.getMyDashboards(params, session, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                final NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // The raw error response is logged before checkSessionError decides whether to run
                // the continuation.
                LogUtils.d(TAG, "error %s", response);
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * is_compact is always sent. A null dashboards list omits the key, and an empty one sends an
     * empty array. Unlike the other two calls, no extra parameters are accepted.
     */
    void getPolicyInfo(boolean isCompact, List<Integer> dashboards, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        final String userId = (NcEnvironment.get().isBasedOnUserId() ? UserManager.getUserId() : UserManager.getGameAccountId());

        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        params.put("is_compact", isCompact);
        if (dashboards != null) {
            JSONArray targetDashboards = new JSONArray();
            for (int dashboardId : dashboards) {
                targetDashboards.put(dashboardId);
            }
            params.put("daily_dash_id_list", targetDashboards);
        }

        LogUtils.d(TAG, "getPolicyInfo params=%s", params);
        DailyStampRequest.getPolicyInfo(params, session, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                final NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "error %s", response);
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }

    /**
     * targetRewards must be non-null. Each Map entry becomes an NcJSONObject in
     * user_non_providing_reward_list, kept in list order.
     */
    void takeRewards(List<Object> targetRewards, Map<String, Object> extraParams, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        final String userId = (NcEnvironment.get().isBasedOnUserId() ? UserManager.getUserId() : UserManager.getGameAccountId());

        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcJSONObject params = new NcJSONObject();
        JSONArray rewardList = new JSONArray();
        // The first non-Map entry ends the call with an INVALID_PARAMETER error and no request.
        // For [map, "x", map], the error is reported at "x" and the converted map is discarded.
        // callback is invoked directly here, so this path needs a non-null one.
        for (Object reward : targetRewards) {
            if (reward instanceof Map) {
                rewardList.put(new NcJSONObject((Map) reward));
            } else {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER, "targetRewards should be Map."));
                return;
            }
        }
        // An empty targetRewards still sends an empty reward list.
        params.put("user_non_providing_reward_list", rewardList);

        // As in getMyDashboards, extras are put after the reward list and so are the later puts.
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                Object value = extraParams.get(key);
                params.put(key, value);
            }
        }

        LogUtils.d(TAG, "takeRewards params=%s", params);
        DailyStampRequest.takeRewards(params, session, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                final NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                LogUtils.d(TAG, "error %s", response);
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        }).execute(meta);
    }
}
