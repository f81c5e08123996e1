package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;

/**
 * Static entry points for configuration and maintenance calls. Each method first tags the MetaData
 * with its API name and domain, so validation and logging report against that API.
 */
public class NcConfiguration {
    private static final String TAG = NcConfiguration.class.getSimpleName();

    @Deprecated
    public static void getConfiguration(String appVersion, List<String> customFieldKeys, NcCallback callback) {
        getConfiguration(appVersion, customFieldKeys, callback, null);
    }

    @Deprecated
    public static void getConfiguration(String appVersion, List<String> customFieldKeys, NcCallback callback, MetaData metaData) {
        // The overloads without metaData pass null here. The API info set on this line is what
        // later steps read, including the domain used by the busy check in the show methods.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getConfiguration",
                NcDomain.NcConfiguration_GetConfiguration);
        // The callback is wrapped before validation, so a validation failure delivered through it
        // is also logged under this API.
        callback = ApiLogHelper.wrap(callback, metaData);

        // Only the argument log line is set here and no per-argument validator is added, so null
        // or empty arguments still reach the manager.
        Validate validate = new Validate(callback, metaData);
        validate.setLog("appVersion=%s, customFieldKeys=%s", appVersion, customFieldKeys);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getConfiguration(appVersion, customFieldKeys, callback, metaData);
    }

    /**
     * Overload that passes null metaData.
     */
    public static void loadConfiguration(String appVersion, String appConfigType, NcCallback callback) {
        loadConfiguration(appVersion, appConfigType, callback, null);
    }

    public static void loadConfiguration(String appVersion, String appConfigType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loadConfiguration",
                NcDomain.NcConfiguration_LoadConfiguration);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("appVersion=%s, appConfigType=%s", appVersion, appConfigType);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().loadConfiguration(appVersion, appConfigType, callback, metaData);
    }

    /**
     * Sets the configuration server url.
     *
     * @param url the configuration server url
     */
    public static void setConfigurationServerUrl(String url) {
        setConfigurationServerUrl(url, null);
    }

    /**
     * Sets the configuration server url with meta data.
     *
     * @param url      the configuration server url
     * @param metaData An optional parameter that can be used for various purposes.
     */
    public static void setConfigurationServerUrl(String url, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setConfigurationServerUrl",
                NcDomain.NcConfiguration_SetConfigurationServerUrl);

        // This Validate has no callback because the call is synchronous. On failure the method
        // just returns and the stored url is left unchanged.
        Validate validate = new Validate(metaData);
        // A null or empty url is rejected, which keeps the current server url.
        validate.addValidator(new NotEmptyValidator("configurationServerUrl", url));
        if (!validate.isValid()) {
            return;
        }

        NcEnvironment.get().setConfigurationServerUrl(url);

        // The API log is ended only after the url is stored. The early return above does not reach
        // this line.
        ApiLogManager.get().end(metaData);
    }

    /**
     * Gets configuration server url.
     *
     * @return the configuration server URL.
     */
    public static String getConfigurationServerUrl() {
        return getConfigurationServerUrl(null);
    }

    /**
     * Gets configuration server url with meta data.
     *
     * @param metaData An optional parameter that can be used for various purposes.
     * @return the configuration server URL.
     */
    public static String getConfigurationServerUrl(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getConfigurationServerUrl",
                NcDomain.NcConfiguration_GetConfigurationServerUrl);

        // No validators are added, but isValid can still fail. In that case null is returned
        // instead of the stored url.
        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            return null;
        }

        String configurationServerUrl = NcEnvironment.get().getConfigurationServerUrl();
        LogUtils.d(TAG, "getConfigurationServerUrl{configurationServerUrl=%s}",
                configurationServerUrl);

        // The result is passed to end so the API log records the returned url.
        ApiLogManager.get().end(configurationServerUrl, metaData);
        return configurationServerUrl;
    }

    @Deprecated
    public static void getMaintenanceInfo(String appVersion, String languageCode, NcCallback callback) {
        getMaintenanceInfo(appVersion, languageCode, callback, null);
    }

    @Deprecated
    public static void getMaintenanceInfo(String appVersion, String languageCode, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMaintenanceInfo",
                NcDomain.NcConfiguration_GetMaintenanceInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("appVersion=%s, languageCode=%s", appVersion, languageCode);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getMaintenanceInfo(appVersion, languageCode, callback, metaData);
    }

    /**
     * Gets maintenance information.
     *
     * @param appVersion    App Version.
     * @param languageCode  language code.
     * @param appConfigType App config type.
     * @param callback      The callback object will receive response.
     */
    public static void getMaintenanceInfo(String appVersion, String languageCode, String appConfigType, NcCallback callback) {
        getMaintenanceInfo(appVersion, languageCode, appConfigType, callback, null);
    }

    /**
     * Gets maintenance information.
     *
     * @param appVersion    App Version.
     * @param languageCode  language code.
     * @param appConfigType App config type.
     * @param callback      The callback object will receive response.
     * @param metaData      An optional parameter that can be used for various purposes.
     */
    public static void getMaintenanceInfo(String appVersion, String languageCode,
                                          String appConfigType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMaintenanceInfo",
                NcDomain.NcConfiguration_GetMaintenanceInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("appVersion=%s, languageCode=%s, appConfigType=%s", appVersion, languageCode,
                appConfigType);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getMaintenanceInfo(appVersion, languageCode, appConfigType, callback, metaData);
    }

    @Deprecated
    public static void showMaintenanceInfo(Activity activity, String appVersion, String languageCode, NcCallback callback) {
        showMaintenanceInfo(activity, appVersion, languageCode, callback, null);
    }

    @Deprecated
    public static void showMaintenanceInfo(Activity activity, String appVersion, String languageCode,
                                           NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showMaintenanceInfo",
                NcDomain.NcConfiguration_ShowMaintenanceInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("appVersion=%s, languageCode=%s", appVersion, languageCode);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The domain comes from the API info set at the top of this method. It keys the busy
        // status shared by every call of this API.
        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        // The callback is handed to the check. When the check is true, the method returns without
        // reaching the manager.
        if (Utils.checkApiStatusBusy(domain, callback)) {
            // Another call of this api is still in progress
            return;
        }

        // Wrapping comes only after the busy check passes, so only a call that got through has its
        // completion tied to releasing the busy status.
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);
        ConfigManager.get().showMaintenanceInfo(appVersion, languageCode, activity, callback, metaData);
    }

    /**
     * Shows maintenance information if necessary.
     *
     * @param activity      The current activity
     * @param appVersion    App Version.
     * @param languageCode  language code.
     * @param appConfigType App config type.
     * @param callback      The callback object will receive response.
     */
    public static void showMaintenanceInfo(Activity activity, String appVersion,
                                           String languageCode, String appConfigType, NcCallback callback) {
        showMaintenanceInfo(activity, appVersion, languageCode, appConfigType, callback, null);
    }

    /**
     * Shows maintenance information if necessary.
     *
     * @param activity      The current activity
     * @param appVersion    App Version.
     * @param languageCode  language code.
     * @param appConfigType App config type.
     * @param callback      The callback object will receive response.
     * @param metaData      An optional parameter that can be used for various purposes.
     */
    public static void showMaintenanceInfo(Activity activity, String appVersion,
                                           String languageCode, String appConfigType, NcCallback callback,
                                           MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showMaintenanceInfo",
                NcDomain.NcConfiguration_ShowMaintenanceInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("appVersion=%s, languageCode=%s, appConfigType=%s", appVersion, languageCode,
                appConfigType);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // Same busy gate as the deprecated overload, and it uses the same domain, so calls to
        // either overload block each other.
        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, callback)) {
            // Another call of this api is still in progress
            return;
        }

        // Wrapped after the check for the same reason as in the deprecated overload.
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);
        ConfigManager.get().showMaintenanceInfo(appVersion, languageCode, appConfigType, activity, callback,
                metaData);
    }
}
