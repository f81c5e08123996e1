/*
 * Process-wide singleton that fetches campaign lists from the campaigns API, caches prefetched
 * placement data and starts a CampaignHandler to show a placement. Each request first picks a
 * token: the stored session key if there is one, otherwise an app token obtained from AuthManager.
 * The token type decides the session key type sent with the request. Prefetch results are kept
 * under a lock, and each new handler gets a deep copy, so handlers can edit their copy freely.
 * Only one handler is tracked; starting another closes the previous one's dialog.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignManager extends BaseManager
{
    private static final String TAG = CampaignManager.class.getSimpleName();

    public static final int NOTIFY_ACTION_SEND_CLICK_LOG = 10;
    public static final int NOTIFY_ACTION_FINISH_NATIVE_VIEW = 11;

    /**
     * Created lazily by get with double-checked locking.
     */
    private static CampaignManager mInstance;
    /**
     * The handler started by the latest showCampaigns; each call replaces it.
     */
    private CampaignHandler mCampaignHandler;
    /**
     * Lock guarding the prefetch cache between the request callback and copyPrefetchCampaigns.
     */
    private Object mSyncForPrefetchCampaigns = new Object();
    /**
     * Array of placement objects from the last prefetch; it stays null until prefetchCampaigns or
     * initializeCampaigns sets it.
     */
    private JSONArray mPrefetchCampaigns;

    private CampaignManager() {
    }

    static CampaignManager get() {
        if (mInstance == null) {
            synchronized (CampaignManager.class) {
                if (mInstance == null) {
                    mInstance = new CampaignManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns a map from each placement's lowercased "placement" value to a fresh copy made by
     * re-parsing its JSON text, or null when nothing is cached. A later entry with the same
     * placement replaces an earlier one. An empty cache gives an empty map, and that still makes
     * the handler use it and skip the server.
     */
    private Map<String, JSONObject> copyPrefetchCampaigns() {
        Map<String, JSONObject> dst = null;

        synchronized (mSyncForPrefetchCampaigns) {
            if (mPrefetchCampaigns != null) {
                dst = new HashMap<>();
                for (int i = 0; i < mPrefetchCampaigns.length(); i++) {
                    JSONObject value = mPrefetchCampaigns.optJSONObject(i);
                    try {
                        dst.put(value.optString("placement").toLowerCase(),
                                new JSONObject(value.toString())
                                );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return dst;
    }

    /**
     * Builds a GET path such as
     * "/campaigns/v1.0/{appId}?platform=android&did={deviceId}&place=main&except=a,b". Each
     * optional parameter is added only when non-empty, and only marketing_info is URL-encoded.
     */
    private void getCampaignsInternal(
        NcAccessToken accessToken,
        String placementId,
        String exceptCampaigns,
        final BaseHttpRequest.Listener listener,
        final MetaData metaData)
    {
        StringBuffer params = new StringBuffer();
        params.append("/campaigns/v1.0/");
        params.append(NcPlatformSdk.getAppIdInternal());
        params.append("?");
        params.append("platform=android");
        params.append("&did=").append(MapManager.get().getMapDeviceId());

        if (!TextUtils.isEmpty(placementId)) {
            params.append("&place=").append(placementId);
        }

        if (!TextUtils.isEmpty(exceptCampaigns)) {
            params.append("&except=").append(exceptCampaigns);
        }

        if (!TextUtils.isEmpty(UserManager.getAccountCountry()))
        {
            params.append("&account_country=").append(UserManager.getAccountCountry());
        }
        if (!TextUtils.isEmpty(MapManager.get().getUserGroup1())) {
            params.append("&ug1=").append(MapManager.get().getUserGroup1());
        }
        if (!TextUtils.isEmpty(MapManager.get().getUserGroup2())) {
            params.append("&ug2=").append(MapManager.get().getUserGroup2());
        }

        String marketingInfo = NcPreference.getMarketingInfo();
        if(!TextUtils.isEmpty(marketingInfo)) {
            params.append("&marketing_info=").append(Utils.UrlEncode(marketingInfo));
        }

        // 1 for a user session key, 2 for an app access token.
        int sessionKeyType = 1;
        if(accessToken.getType() == NcAccessToken.Type.APP)
        {
            sessionKeyType = 2;
        }

        // method 0: GET
        NcHttpRequest getCampaigns =
            new NcHttpRequest(
                Request.Method.GET,
                params.toString(),
                null,
                accessToken,
                sessionKeyType,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // Errors pass through checkSessionError before reaching the caller's
                        // listener, while responses go straight through.
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (listener != null) {
                                    listener.onError(response);
                                }
                            }
                        }, metaData);
                    }
                }
            );
        getCampaigns.execute(metaData);
    }

    /**
     * Same request as getCampaignsInternal, but on the /placements path with all placement ids
     * comma-joined in one "place" parameter. For example, ids main and shop give
     * "&place=main,shop"; a null list omits the parameter.
     */
    private void prefetchCampaignsInternal(
            NcAccessToken          accessToken,
            List<String>           placementIds,
            String                 exceptCampaigns,
            final BaseHttpRequest.Listener listener,
            final MetaData metaData)
    {
        StringBuffer params = new StringBuffer();
        params.append("/campaigns/v1.0/");
        params.append(NcPlatformSdk.getAppIdInternal());
        params.append("/placements");
        params.append("?");
        params.append("platform=android");
        params.append("&did=").append(MapManager.get().getMapDeviceId());

        if (placementIds != null) {
            String joinPlacement =  TextUtils.join(",", placementIds);
            params.append("&place=").append(joinPlacement);
        }

        if (!TextUtils.isEmpty(exceptCampaigns)) {
            params.append("&except=").append(exceptCampaigns);
        }

        if (!TextUtils.isEmpty(UserManager.getAccountCountry()))
        {
            params.append("&account_country=").append(UserManager.getAccountCountry());
        }
        if (!TextUtils.isEmpty(MapManager.get().getUserGroup1())) {
            params.append("&ug1=").append(MapManager.get().getUserGroup1());
        }
        if (!TextUtils.isEmpty(MapManager.get().getUserGroup2())) {
            params.append("&ug2=").append(MapManager.get().getUserGroup2());
        }

        String marketingInfo = NcPreference.getMarketingInfo();

        if(!TextUtils.isEmpty(marketingInfo)) {
            params.append("&marketing_info=").append(Utils.UrlEncode(marketingInfo));
        }


        int sessionKeyType = 1;
        if(accessToken.getType() == NcAccessToken.Type.APP)
        {
            sessionKeyType = 2;
        }

        // method 0: GET
        NcHttpRequest prefetchCampaigns =
                new NcHttpRequest(
                        Request.Method.GET,
                        params.toString(),
                        null,
                        accessToken,
                        sessionKeyType,
                        new BaseHttpRequest.Listener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            }

                            @Override
                            public void onError(HttpResponse response) {
                                checkSessionError(response, new CheckSessionCallback() {
                                    @Override
                                    public void onCompleted(HttpResponse response) {
                                        if (listener != null) {
                                            listener.onError(response);
                                        }
                                    }
                                }, metaData);
                            }
                        }
                );
        prefetchCampaigns.execute(metaData);
    }

    /**
     * These overloads default the except list, and here also the listener, to null; without a
     * listener the response is dropped.
     */
    void getCampaignList(String placementId, final MetaData metaData) {
        getCampaignList(placementId, null, null, metaData);
    }


    void getCampaignList(final String placementId, final BaseHttpRequest.Listener listener, final MetaData metaData) {
        getCampaignList(placementId, null, listener, metaData);
    }

    /**
     * With no stored session, an app token is requested first and the campaign call runs in its
     * callback; a token failure goes straight to the listener. Otherwise the stored key is used as
     * a SESSION token.
     */
    void getCampaignList(final String placementId, final String exceptCampaigns, final BaseHttpRequest.Listener listener, final MetaData metaData) {
        String sessionKey = NcPreference.getSession();
        if(TextUtils.isEmpty(sessionKey)) {
            AuthManager.get().oauthToken(
                    new BaseHttpRequest.Listener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            // The access token comes from the "access_token" field of the auth
                            // response.
                            NcAccessToken appAccessToken = new NcAccessToken(NcAccessToken.Type.APP, response.getData().optString("access_token"));
                            getCampaignsInternal(appAccessToken, placementId, exceptCampaigns, listener, metaData);
                        }

                        @Override
                        public void onError(HttpResponse response) {
                            if (listener != null) {
                                listener.onError(response);
                            }
                        }
                    },
                    metaData);
        }
        else {
            NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
            getCampaignsInternal(accessToken, placementId, exceptCampaigns, listener, metaData);
        }
    }

    //Prefetch Campaigns.
    void prefetchCampaigns(final List<String> placementIds, final NcCallback callback, final MetaData metaData) {
        // Computed once, so the same exclusions are sent even when a token has to be fetched
        // first.
        final String except = CampaignHandler.getExceptCampaign();
        String sessionKey = NcPreference.getSession();

        // placement가 empty 일 경우는 prefetch campaigns 를 지운것임.
        if (placementIds != null && placementIds.isEmpty()) {
            // No request is made. The cache becomes an empty array, which makes later
            // showCampaigns calls use empty prefetched data, and the callback gets that array as
            // "placement_infos". A null list is not handled this way; it is sent without a place
            // parameter.
            synchronized (mSyncForPrefetchCampaigns) {
                mPrefetchCampaigns = new JSONArray();
            }

            if (callback != null) {
                NcJSONObject resultJsonObject = new NcJSONObject();
                resultJsonObject.put("placement_infos", mPrefetchCampaigns);
                callback.onCompleted(NcResultBuilder.buildSuccess(resultJsonObject));
            }

            return;
        }

        final BaseHttpRequest.Listener listener = new BaseHttpRequest.Listener() {
            @Override public void onResponse(HttpResponse response) {
                // The response array replaces the whole cache, so placements missing from this
                // request are no longer cached.
                JSONArray data = response.getData().optJSONArray(NcJSONObject.KEY_ARRAY);

                synchronized (mSyncForPrefetchCampaigns) {
                    mPrefetchCampaigns = data;
                }

                if (callback != null) {
                    NcJSONObject resultJsonObject = new NcJSONObject();
                    resultJsonObject.put("placement_infos", data);
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultJsonObject));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Token failures from oauthToken below also arrive here, so errors from both paths
                // reach the callback as a built error result after checkSessionError.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }
        };

        if(TextUtils.isEmpty(sessionKey)) {
            AuthManager.get().oauthToken(
                    new BaseHttpRequest.Listener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            NcAccessToken appAccessToken = new NcAccessToken(NcAccessToken.Type.APP, response.getData().optString("access_token"));
                            prefetchCampaignsInternal(appAccessToken, placementIds, except, listener, metaData);
                        }

                        @Override
                        public void onError(HttpResponse response) {
                            if (listener != null) {
                                listener.onError(response);
                            }
                        }
                    }, metaData);
        }
        else {
            NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
            prefetchCampaignsInternal(accessToken, placementIds, except, listener, metaData);
        }
    }

    /**
     * Closes the previous handler's dialog, then starts a new handler in native-data mode with a
     * copy of the prefetch cache. Because it is a copy, removing excluded campaigns never changes
     * the cache.
     */
    void showCampaigns(
        Activity activity,
        String placementId,
        NcCallback callback,
        MetaData metaData
    )
    {
        if (mCampaignHandler != null) {
            mCampaignHandler.closeCampaign();
        }

        mCampaignHandler = CampaignHandler.makeHandler(activity, placementId, callback, copyPrefetchCampaigns(), metaData);
        mCampaignHandler.startCampaign();
    }

    /**
     * Closes the active handler's dialog without reporting completion; the handler reference is
     * kept.
     */
    void closeCampaign() {
        if (mCampaignHandler != null) {
            mCampaignHandler.closeCampaign();
        }
    }

    /**
     * Sets an empty cache, so showCampaigns uses prefetched data and finds no campaigns until a
     * prefetch fills it.
     */
    void initializeCampaigns() {
        mPrefetchCampaigns = new JSONArray();
    }
}
