/*
 * Forwards analytics log requests and log settings to the single MapManager. The send calls build
 * a tagged MetaData, wrap the callback for the API log and check at most one key argument.
 * Everything else is only written into the validation log and passed on unchanged. The set calls
 * take no callback, so each one ends its own API log through ApiLogManager once MapManager has
 * accepted the value.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * Static entry points of the MAP analytics log. Each one tags the MetaData, wraps the callback for
 * logging, validates, then hands off to MapManager. The set* calls only change what later logs
 * carry and have no callback.
 */
public class NcLogger {
    private static final String TAG = NcLogger.class.getSimpleName();

    public static void sendAbLog(String eventName, Double value1, Double value2, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendAbLog", NcDomain.NcLogger_SendAbLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // value1 and value2 are boxed and unchecked, so either can be null when it reaches
        // MapManager.
        validate.setLog("value1=%s, value2=%s", value1, value2);
        // eventName is the only argument checked. A failure stops the call before MapManager.
        validate.addValidator(new NotEmptyValidator("eventName", eventName));
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendAbLog(eventName, value1, value2, callback, metaData);
    }

    /**
     * Used by the campaign views, which send the click log without waiting for its result.
     */
    public static void sendCampaignClickLog(String campaignId) {
        // Both the callback and the MetaData are null here. The result therefore has no receiver,
        // and the MetaData comes from MetaData.get(null).
        sendCampaignClickLog(campaignId, null, null);
    }

    public static void sendCampaignClickLog(String campaignId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendCampaignClickLog", NcDomain.NcLogger_SendCampaignClickLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // campaignId is the only required argument. Without it the click log is not sent.
        validate.addValidator(new NotEmptyValidator("campaignId", campaignId));
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendCampaignClickLog(campaignId, callback, metaData);
    }

    public static void sendCampaignViewLog(String campaignId, long duration, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendCampaignViewLog", NcDomain.NcLogger_SendCampaignViewLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // duration is logged but not range-checked, so zero or a negative value passes through to
        // MapManager.
        validate.setLog("duration=%s", duration);
        validate.addValidator(new NotEmptyValidator("campaignId", campaignId));
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendCampaignViewLog(campaignId, duration, callback, metaData);
    }

    public static void sendCustomLog(String name, String category, String param1, String param2, Map<String, Long> values,
                                     Map<String, String> userData1, Map<String, Long> userData2, boolean immediately,
                                     NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendCustomLog", NcDomain.NcLogger_SendCustomLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Everything except name is only logged. The maps may be null or empty, and immediately is
        // handed on as given.
        validate.setLog("category=%s, param1=%s, param2=%s, values=%s, userData1=%s, userData2=%s, immediately=%s",
                        category, param1, param2, values, userData1, userData2, immediately);
        validate.addValidator(new NotEmptyValidator("name", name));
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendCustomLog(name, category, param1, param2, values, userData1, userData2, immediately, callback, metaData);
    }

    public static void sendEndLog(Map<String, String> userData1, Map<String, Long> userData2, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendEndLog", NcDomain.NcLogger_SendEndLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // No validator is added, so the two user data maps are never checked and only appear in
        // the log.
        validate.setLog("userData1=%s, userData2=%s", userData1, userData2);
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendEndLog(userData1, userData2, callback, metaData);
    }

    public static void sendInstallLog(Map<String, String> userData1, Map<String, Long> userData2, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendInstallLog", NcDomain.NcLogger_SendInstallLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // As with the end log, nothing is required here; both maps go to MapManager as received,
        // including null.
        validate.setLog("userData1=%s, userData2=%s", userData1, userData2);
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendInstallLog(userData1, userData2, callback, metaData);
    }

    /**
     * The engine passes quantity before campaignId; MapManager takes the campaign id first.
     */
    public static void sendPurchaseLog(String goodsName, String goodsId, double price, String currencyCode, int quantity,
                                       String campaignId, Map<String, String> userData1, Map<String, Long> userData2,
                                       NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendPurchaseLog", NcDomain.NcLogger_SendPurchaseLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // goodsId is the only required field. goodsName, price, currencyCode and quantity are only
        // logged, so a zero price or a zero quantity is sent on unchanged.
        validate.setLog("goodsName=%s, price=%s, currencyCode=%s, quantity=%s, campaignId=%s, userData1=%s, userData2=%s",
                        goodsName, price, currencyCode, quantity, campaignId, userData1, userData2);
        validate.addValidator(new NotEmptyValidator("goodsId", goodsId));
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendPurchaseLog(goodsName, goodsId, price, currencyCode, campaignId, quantity, userData1, userData2, callback, metaData);
    }

    public static void sendPushLog(String pushId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendPushLog", NcDomain.NcLogger_SendPushLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // pushId is required, and it is the only data this log carries.
        validate.addValidator(new NotEmptyValidator("pushId", pushId));
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendPushLog(pushId, callback, metaData);
    }

    public static void sendStartLog(Map<String, String> userData1, Map<String, Long> userData2, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "sendStartLog", NcDomain.NcLogger_SendStartLog);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The start log checks nothing; its maps are passed on just like those of the end and
        // install logs.
        validate.setLog("userData1=%s, userData2=%s", userData1, userData2);
        if (!validate.isValid()) {
            return;
        }

        MapManager.get().sendStartLog(userData1, userData2, callback, metaData);
    }

    public static void setAbInfo(Map<String, String> abInfo, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setAbInfo", NcDomain.NcLogger_SetAbInfo);
        Validate validate = new Validate(metaData);
        validate.setLog("abInfo=%s", abInfo);
        if (!validate.isValid()) {
            return;
        }
        // abInfo is not checked, so a null map reaches setAbInfo.
        MapManager.get().setAbInfo(abInfo);
        // The log is ended after the setter, so it closes only if MapManager returned normally. An
        // exception skips this line.
        ApiLogManager.get().end(metaData);
    }

    /**
     * Returns false when the SDK is not initialized, the map is null, or no setting was applied.
     */
    public static boolean setConfiguration(Map<String, Object> parameters, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setConfiguration", NcDomain.NcLogger_SetConfiguration);
        Validate validate = new Validate(metaData);
        validate.addValidator(new NotNullValidator("parameters", parameters));
        if (!validate.isValid()) {
            // A null map returns false without ending the API log. Only the path past MapManager
            // ends it.
            return false;
        }
        // The returned boolean comes straight from MapManager, which decides the not-initialized
        // and nothing-applied cases.
        boolean result = MapManager.get().setConfiguration(parameters);
        ApiLogManager.get().end(metaData);
        return result;
    }

    public static void setReferrer(String referrer, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setReferrer", NcDomain.NcLogger_SetReferrer);
        Validate validate = new Validate(metaData);
        validate.setLog("referrer=%s", referrer);
        if (!validate.isValid()) {
            return;
        }
        // referrer may be null or empty; it is logged and handed on as is.
        MapManager.get().setReferrer(referrer);
        ApiLogManager.get().end(metaData);
    }

    public static void setStore(String store, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setStore", NcDomain.NcLogger_SetStore);
        Validate validate = new Validate(metaData);
        validate.setLog("store=%s", store);
        if (!validate.isValid()) {
            return;
        }
        // store is not checked either, so any string, including null, reaches MapManager.
        MapManager.get().setStore(store);
        ApiLogManager.get().end(metaData);
    }

    public static void setUserGroup(String userGroup1, String userGroup2, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setUserGroup", NcDomain.NcLogger_SetUserGroup);
        Validate validate = new Validate(metaData);
        validate.setLog("userGroup1=%s, userGroup2=%s", userGroup1, userGroup2);
        if (!validate.isValid()) {
            return;
        }
        // Neither group is checked. Both go to MapManager together in one call, nulls included.
        MapManager.get().setUserGroup(userGroup1, userGroup2);
        ApiLogManager.get().end(metaData);
    }

    public static void setUserId(String userId, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setUserId", NcDomain.NcLogger_SetUserId);
        Validate validate = new Validate(metaData);
        validate.setLog("userId=%s", userId);
        if (!validate.isValid()) {
            return;
        }
        // userId is unchecked, so an empty id is passed on.
        MapManager.get().setUserId(userId);
        ApiLogManager.get().end(metaData);
    }

    public static void setUserLevel(int userLevel, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setUserLevel", NcDomain.NcLogger_SetUserLevel);
        Validate validate = new Validate(metaData);
        validate.setLog("userLevel=%s", userLevel);
        if (!validate.isValid()) {
            return;
        }
        // Any int level is accepted, including zero and negative values.
        MapManager.get().setUserLevel(userLevel);
        ApiLogManager.get().end(metaData);
    }
}
