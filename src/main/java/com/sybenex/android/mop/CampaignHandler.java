/*
 * Runs one campaign display request for a placement. It takes campaign data either from a
 * prefetched per-placement map or from a server fetch, drops campaigns the user has excluded,
 * sorts them by "order" and filters them by the response's "display" mode. It then shows them in a
 * dialog, hands native ones to a callback one at a time, or returns the raw data. The run ends in
 * onComplete, which reports through whichever callback the chosen constructor set. Exclusions are
 * kept in NcPreference as id to "days;millis" entries, and getExceptCampaign prunes them before
 * each request.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignHandler
{
    private static final String TAG = CampaignHandler.class.getSimpleName();

    private static final String DISPLAY_SDK = "sdk";
    private static final String DISPLAY_CLIENT = "client";
    private static final String DISPLAY_MIX = "mix";

    /**
     * These are eType values; refineCampaigns keeps 1 and 3 for "sdk", 2 for "client" and every
     * type for "mix".
     */
    private static final int TYPE_WEB_VIEW = 1; //웹뷰
    private static final int TYPE_NATIVE = 2; //네이티브
    private static final int TYPE_IMAGE_VIEW = 3; //이미지뷰

    /**
     * One day in milliseconds, used by getExceptCampaign to round a timestamp down to the start of
     * its UTC day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Index into mCampaigns of the campaign showNativeCampaignInternal is working on; only
     * showNextCampaign advances it.
     */
    private int mCurrentPosition = 0;

    /**
     * Holds the campaigns after sorting and refineCampaigns; it is set in startCampaignInternal,
     * so the show methods must run after that.
     */
    private List<JSONObject> mCampaigns;
    private Activity mCurrentActivity;
    private NcCampaign.NcCampaignCallback mCampaignCallback;
    private String mPlacement;
    private NcCallback mCallback;
    private MetaData mMetaData;

    /**
     * True only from the NcCallback constructor; it selects how onComplete reports, and makes the
     * "client" mode return data instead of showing it.
     */
    private boolean shouldReturnNativeData;
    /**
     * Maps a lowercased placement to its placement object; when non-null, startCampaign reads from
     * it instead of the server. CampaignManager passes each handler a fresh copy, which
     * censorPrefetchCampaigns then edits in place.
     */
    private Map<String, JSONObject> mPrefetchCampaigns;

    /**
     * Campaign-callback mode: results go to NcCampaignCallback, and native campaigns are shown
     * through it.
     */
    CampaignHandler(Activity activity, String placement, NcCampaign.NcCampaignCallback callback, MetaData data) {
        mCurrentActivity = activity;
        mPlacement = placement;
        mCampaignCallback = callback;
        mCallback = null;
        mMetaData = data;
    }


    /**
     * Native-data mode: results go to NcCallback as success or error objects.
     */
    CampaignHandler(Activity activity, String placement, NcCallback callback, Map<String, JSONObject> prefetchCampaigns, MetaData data) {
        mCurrentActivity = activity;
        mPlacement = placement;
        mCallback = callback;
        mMetaData = data;
        mCampaignCallback = null;
        shouldReturnNativeData = true;
        mPrefetchCampaigns = prefetchCampaigns;
    }

    /**
     * Returns the prefetched placement object with every campaign whose "id" is in the
     * comma-separated except list removed. It returns null when there is no map, no entry for the
     * placement or no campaigns, and startCampaignInternal treats null as an empty success. For
     * example, except "a,b" with campaign ids a and c leaves only c.
     */
    private JSONObject censorPrefetchCampaigns(String except) {
        if (mPrefetchCampaigns == null) {
            return null;
        }

        // CampaignManager lowercases the map keys, so the placement is lowercased to match.
        JSONObject placement_campaign =  mPrefetchCampaigns.get(mPlacement.toLowerCase());
        if (placement_campaign == null) {
            return null;
        }

        JSONArray campaigns = placement_campaign.optJSONArray("campaigns");
        if (campaigns == null || campaigns.length() == 0) {
            return null;
        }

        JSONArray result = new JSONArray();

        String[] exceptArray = except.split(",");

        for(int i=0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            boolean foundFlag = false;
            for (String e : exceptArray) {
                if(TextUtils.equals(e, campaign.optString("id"))) {
                    foundFlag = true;
                    break;
                }
            }

            if (!foundFlag) {
                result.put(campaign);
            }
        }

        try {
            // Replaces the array inside the placement object itself and returns that same object.
            placement_campaign.put("campaigns", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return placement_campaign;
    }

    /**
     * Sorts ascending by "order"; a missing or non-numeric "order" reads as 0, so such campaigns
     * come before positive orders.
     */
    private Comparator<JSONObject> mCampaignsComparator = new Comparator<JSONObject>(){
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int lorder = lhs.optInt("order");
            int rorder = rhs.optInt("order");
            if(lorder > rorder){ return 1; }
            else if(lorder < rorder){ return -1; }
            else{ return 0; }
        }
    };

    //Show Native Campaign UI
    private void showNativeCampaignInternal()
    {
        // Walks mCampaigns from mCurrentPosition. Past the end it reports an empty success. A
        // native campaign is passed to the campaign callback and the walk stops there. Web and
        // image campaigns are skipped by moving to the next one. Any exception ends the run with
        // an UNKNOWN error.
        try {
            if (mCurrentPosition >= mCampaigns.size()) {
                onComplete(new NcJSONObject(), null);
                return;
            }
            JSONObject currentCampaign = mCampaigns.get(mCurrentPosition);

            NcJSONObject campaign = NcJSONObject.toNcJsonObject(currentCampaign);
            if(campaign == null) {
                onComplete(new NcJSONObject(), null);
                return;
            }
            int type = campaign.optInt("eType");

            switch (type)
            {
                case TYPE_NATIVE:
                    if(mCampaignCallback != null) {
                        mCampaignCallback.showNativeCampaign(campaign);
                    }
                    break;
                case TYPE_WEB_VIEW:
                case TYPE_IMAGE_VIEW:
                    showNextCampaign();
                    break;
           }
        }
        catch(Exception e){
            LogUtils.e(TAG, "Exception : ", e);
            onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), NcError.Error.UNKNOWN));
        }
    }

    /**
     * Advances one position and re-enters the walk, so a run of skipped campaigns is handled by
     * recursion.
     */
    private void showNextCampaign() {
        mCurrentPosition++;
        showNativeCampaignInternal();
    }

    /**
     * The dialog currently shown, if any; it is kept so that a new show or closeCampaign can
     * dismiss it.
     */
    private NcCampaignDialogFragment mCampaignDialog;

    private void showWebCampaignInternal() {
        // Clearing the listener first keeps the old dialog's dismissal from calling onComplete for
        // this run.
        if (mCampaignDialog != null) {
            mCampaignDialog.setOnFinishListener(null);
            mCampaignDialog.dismiss();
        }

        // The dialog receives the whole list at once, already reversed by startCampaignInternal
        // into descending "order".
        mCampaignDialog = NcCampaignDialogFragment.newInstance(mCampaigns, mMetaData);
        mCampaignDialog.setOnFinishListener(new NcCampaignDialogFragment.OnFinishListener() {
            @Override
            public void onError(NcError.Error error) {
                mCampaignDialog.dismiss();

                onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), error));
            }

            @Override
            public void onDismiss() {
                onComplete(new NcJSONObject(), null);
            }
        });

        FragmentManager manager = mCurrentActivity.getFragmentManager();
        // commitAllowingStateLoss avoids the exception a normal commit throws after the activity
        // has saved its state. If there is no fragment manager or the dialog is already attached,
        // nothing is shown and an empty success is reported.
        if (manager != null && !mCampaignDialog.isAdded()) {
            manager.beginTransaction()
                .add(mCampaignDialog, "nc_campaign_dialog_fragment_key")
                .commitAllowingStateLoss();
        }
        else {
            LogUtils.e(TAG, "NcCampaignDialogFragment is already added.");
            onComplete(new NcJSONObject(), null);
        }
    }

    /**
     * Entry point for a placement object from either source. For "sdk" the list is reversed and
     * shown in the dialog. "client" returns the data in native-data mode and otherwise walks the
     * native campaigns. "mix" always returns the data. In these return cases the original object
     * is passed on, not the filtered list. An empty list or an unknown mode gives an empty
     * success, and a parsing failure reports INVALID_RESPONSE_DATA.
     */
    private void startCampaignInternal(final JSONObject campaigns) {
        if (campaigns == null) {
            onComplete(new NcJSONObject(), null);
            return;
        }
        try {

            mCampaigns = JsonUtils.toJsonObjectList(campaigns.optJSONArray("campaigns"));
            String displayType = campaigns.optString("display");

            // Sorting comes before filtering, and refineCampaigns keeps the relative order.
            Collections.sort(mCampaigns, mCampaignsComparator);
            refineCampaigns(displayType);

            if (mCampaigns.size() == 0) {
                onComplete(new NcJSONObject(), null);
            }
            else if (DISPLAY_SDK.equalsIgnoreCase(displayType)) {
                Collections.reverse(mCampaigns);
                showWebCampaignInternal();
            }
            else if (DISPLAY_CLIENT.equalsIgnoreCase(displayType)) {
                if (shouldReturnNativeData) {
                    onComplete(campaigns, null);
                }
                else {
                    showNativeCampaignInternal();
                }
            }
            else if (DISPLAY_MIX.equalsIgnoreCase(displayType)) {
                onComplete(campaigns, null);
            }
            else {
                onComplete(new NcJSONObject(), null);
            }
        }
        catch(Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
        }
    }

    /**
     * In native-data mode, non-null data gives one success callback and a non-null error gives one
     * error callback; with both null, nothing is reported. In campaign-callback mode only the
     * error is passed on, with null meaning success.
     */
    private void onComplete(JSONObject data, NcJSONObject error) {
        LogUtils.d(TAG, "onComplete");

        if (shouldReturnNativeData) {

            if (data != null && mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildSuccess(data));
            }

            if (error != null && mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildError(error));
            }


        }
        else {
            if (mCampaignCallback != null) {
                mCampaignCallback.onComplete(error);
            }
        }
    }

    /**
     * Rebuilds mCampaigns in place with only the types the display mode allows. An unknown mode
     * empties it, which startCampaignInternal then reports as an empty success.
     */
    private void refineCampaigns(String displayType) {
        List<JSONObject> campaigns = new ArrayList<JSONObject>();

        for(JSONObject campaign : mCampaigns) {
            int type = campaign.optInt("eType");

            if(DISPLAY_SDK.equalsIgnoreCase(displayType)) {
                if(type == TYPE_WEB_VIEW || type == TYPE_IMAGE_VIEW) {
                    campaigns.add(campaign);
                }
            }
            else if(DISPLAY_CLIENT.equalsIgnoreCase(displayType) ) {
                if (type == TYPE_NATIVE) {
                    campaigns.add(campaign);
                }
            }
            else if(DISPLAY_MIX.equalsIgnoreCase(displayType)) {
                campaigns.add(campaign);
            }
        }

        mCampaigns.clear();
        mCampaigns.addAll(campaigns);
    }

    /**
     * The except list is computed first, so expired exclusions are pruned before either source is
     * used. With a non-null prefetch map no request is made, even when the map has no entry for
     * this placement.
     */
    void startCampaign() {
        String except = getExceptCampaign();

        if (mPrefetchCampaigns != null) {
            startCampaignInternal(censorPrefetchCampaigns(except));
        }
        else {
            CampaignManager.get().getCampaignList(mPlacement, except, new BaseHttpRequest.Listener() {
                                                      @Override
                                                      public void onError(HttpResponse response) {
                                                          LogUtils.e(TAG, "getCampaignList - Error : " + response.getError().toString());

                                                          onComplete(null, NcJSONObject.buildNpError(mMetaData.getApiDomain(), response));
                                                      }

                                                      @Override
                                                      public void onResponse(HttpResponse response) {
                                                          LogUtils.d(TAG, "getCampaignList - Success : " + response.getData().toString());
                                                          startCampaignInternal(response.getData());
                                                      }
                                                  }, mMetaData
            );
        }
    }

    /**
     * Reads excluded campaigns as id to "days;millis" strings, drops each whose exclusion has run
     * out and returns the remaining ids joined by commas. The period starts at the UTC day of the
     * stored time. For a stored time 10 days and 5 hours after the epoch with 3 days, set_date is
     * the start of day 10, and the entry is dropped once the clock passes the start of day 13.
     */
    static String getExceptCampaign() {
        Map<String, Object> exceptList = NcPreference.getExceptCampaignData();

        boolean isRemoved = false;
        Iterator<String> keys = exceptList.keySet().iterator();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                String[] args = ((String) exceptList.get(key)).split(";");
                int except = Integer.parseInt(args[0]);
                long set_time = Long.parseLong(args[1]);
                long set_date = set_time - set_time % DAY;
                if(set_date + except * DAY < System.currentTimeMillis())
                {
                    keys.remove();
                    isRemoved = true;
                }
            }
            catch(Exception e){
                // An entry that is not a String or does not parse is removed from storage right
                // away and from the map.
                LogUtils.w(TAG, "Exception : ", e);
                NcPreference.removeExceptCampaignData(key);
                keys.remove();
            }
        }

        // The whole map is written back only when an entry expired; malformed entries were already
        // removed one by one.
        if(isRemoved) {
            NcPreference.putAllExceptCampaignData(exceptList);
        }

        return TextUtils.join(",", exceptList.keySet());
    }

    /**
     * Factories matching the two constructors; CampaignManager uses the NcCallback one.
     */
    static CampaignHandler makeHandler(Activity activity, String placement, NcCampaign.NcCampaignCallback callback, MetaData data) {
        return new CampaignHandler(activity, placement, callback, data);
    }

    static CampaignHandler makeHandler(Activity activity, String placement, NcCallback callback, Map<String, JSONObject> prefetchCampaigns, MetaData data) {
        return new CampaignHandler(activity, placement, callback, prefetchCampaigns, data);
    }


    /**
     * The listener is detached first, so closing never triggers this run's completion callback.
     */
    void closeCampaign() {
        if (mCampaignDialog != null) {
            mCampaignDialog.setOnFinishListener(null);
            mCampaignDialog.dismiss();
        }
    }
}
