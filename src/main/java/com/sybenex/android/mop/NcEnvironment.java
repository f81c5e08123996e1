/*
 * Holds one process-wide set of SDK settings behind a lazily created singleton from get(): service
 * URLs, API gateway timeouts, logging flags, ID and store types, payment and UI options, and a
 * policy JSON string. Settings arrive in one of two ways. Typed setters take them one at a time,
 * and several of these drop a trailing slash or ignore empty or too-small values. setEnvironment
 * takes them in bulk from a string map, checks every entry first and changes nothing unless all
 * pass. getEnvironment turns the current state back into a string map under the same key names,
 * and initialize resets every field. Reads use plain getters; a few combine two flags or parse the
 * policy JSON on each call.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcEnvironment {

    /**
     * Environment key names.
     **/
    public class Key {
        /**
         * These strings are the map keys that setEnvironment accepts and getEnvironment writes. A
         * constant declared here is accepted by setEnvironment only if getKeys also lists it, and
         * it takes effect only through a matching apply branch there.
         */
        public static final String CONFIGURATION_SERVER_URL = "configuration_server_url";

        /**
         * Login web service domain
         */
        public static final String LOGIN_WEB_URL = "login_web_url";

        /**
         * Login api web service domain
         */
        public static final String LOGIN_API_URL = "login_api_url";

        public static final String API_URL = "api_url";

        public static final String PLAYNC_APP_ID = "plaync_app_id";

        /**
         * Its value must be all digits and parse to at least DEFAULT_MIN_TIMEOUT. For example
         * "30000" passes, while "999", "-1" or "30s" make setEnvironment reject the whole map.
         */
        public static final String API_GATE_TIMEOUT = "api_gate_timeout";

        public static final String API_GATE_MAP_LOG_TIMEOUT = "api_gate_map_log_timeout";

        public static final String REFUND_CONTACT_URL = "refund_contact_url";

        /**
         * Checked as 'true' or 'false' in any letter case, like the other boolean keys listed in
         * setEnvironment's first switch case.
         */
        public static final String REFUND_CONTACT_URL_SSO_ENABLED = "refund_contact_url_sso_enabled";

        /**
         * billing pg_id
         */
        public static final String PG_ID = "pg_id";

        /**
         * Samsung test payment
         */
        public static final String SAMSUNG_TEST_PAYMENT = "samsung_test_payment";

        public static final String STORE_APP_URL = "store_app_url";

        public static final String STORE_WEB_URL = "store_web_url";

        public static final String THIRDPARTY_AUTH_WEB_URL = "thirdparty_auth_web_url";

        public static final String STEPUP_WEB_URL = "stepup_web_url";

        /**
         * Sets only the public log flag. The runtime-only flag set by setInternalEnableLog has no
         * key and is never part of the map.
         */
        public static final String ENABLE_LOG = "enable_log";

        /**
         * Only takes effect through getEnableSdkMapCustomLog when ENABLE_MAP_LOG is also true.
         */
        public static final String ENABLE_SDK_MAP_CUSTOM_LOG = "enable_sdk_map_custom_log";

        public static final String ENABLE_MAP_LOG = "enable_map_log";

        /**
         * ID type.
         */
        public static final String ID_TYPE = "id_type";

        public static final String IS_PERSISTENT = "is_persistent";

        /**
         * Store type (playstore, samsung, onestore)
         */
        public static final String STORE_TYPE = "store_type";

        /**
         * Onestore license key
         */
        public static final String ONE_STORE_LICENSE_KEY = "one_store_license_key";

        /**
         * Any digit string passes, including "0". Unlike the timeout keys there is no minimum.
         */
        public static final String MAP_LOG_MAX_COUNT = "map_log_max_count";

        /**
         * Latency Server Url
         */
        public static final String LATENCY_SERVER_URL = "latency_server_url";

        public static final String IMMERSIVE_MODE_ENABLED = "immersive_mode_enabled";

        public static final String NOTCH_SCREEN = "notch_screen";

        public static final String SIGN_UP_POLICY_URL = "sign_up_policy_url";

        public static final String ENABLE_GLOBAL_SERVICE = "enable_global_service";

        public static final String DEVICE_MANAGEMENT_URL = "device_management_url";

        public static final String PHONE_NUMBER_MANAGEMENT_URL = "phone_number_management_url";

        public static final String PRIVACY_TERMS_URL = "privacy_terms_url";

        /**
         * Global login type
         */
        public static final String GLOBAL_LOGIN_TYPE = "global_login_type";

        /**
         * Migration secondary auth adid
         */
        public static final String MIGRATION_SECONDARY_AUTH_ADID = "migration_secondary_auth_adid";

        /**
         * Applied through setPushButtonActionUrl, so a bulk setEnvironment also passes this value
         * to NcPreference.
         */
        public static final String PUSH_BUTTON_ACTION_URL = "push_button_action_url";

        public static final String ENABLE_ALWAYS_STORE_SESSIONS = "enable_always_store_sessions";

        public static final String FORCED_SCV_DISABLED = "forced_scv_disabled";

        /**
         * NP email icon type
         */
        public static final String NP_EMAIL_ICON_TYPE = "np_email_icon_type";

        /**
         * policy info as a JSON string
         */
        public static final String POLICY_INFO = "policy_info";
    }

    /**
     * Development keys.
     */
    public class DevKey {
        /**
         * Put at the start of each development key's string. The dev key built from it is accepted
         * by setEnvironment and exported by getEnvironment alongside the ordinary keys.
         */
        private static final String PREFIX = "--dev--";
        /**
         * play station network environment
         */
        public static final String PLAYSTATION_NETWORK_ENVIRONMENT = PREFIX + "psn_env";
    }

    /**
     * The ID types used for user identification.
     */
    public class IdType {
        /**
         * The game account id
         */
        public static final String GAME_ACCOUNT_ID = "game_account_id";
        /**
         * The user id
         */
        public static final String USER_ID = "user_id";
        /**
         * Defaults to the game account id.
         */
        public static final String DEFAULT = GAME_ACCOUNT_ID;
    }

    /**
     * Store type.
     */
    public class StoreType {
        /**
         * Google Play Store
         */
        public static final String PLAYSTORE = "playstore";

        /**
         * Samsung store
         */
        public static final String SAMSUNG = "samsung";

        /**
         * One Store
         */
        public static final String ONESTORE = "onestore";
    }

    /**
     * Default is False
     */
    public static final boolean DEFAULT_ENABLE_LOG = false;

    /**
     * Default is True
     */
    public static final boolean DEFAULT_ENABLE_ACTION_LOG = true;

    /**
     * Default is True
     */
    public static final boolean DEFAULT_ENABLE_SDK_MAP_CUSTOM_LOG = true;

    /**
     * Default is True
     */
    public static final boolean DEFAULT_ENABLE_MAP_LOG = true;

    /**
     * Starting value and initialize value for mApiGateTimeout. DEFAULT_MIN_TIMEOUT below is the
     * floor that both timeout setters and setEnvironment enforce.
     */
    public static final int DEFAULT_API_GATE_TIMEOUT = 30000;

    /**
     * The default APIGateway map log api timeout may not be set lower than 1000 milliseconds.
     */
    public static final int DEFAULT_API_GATE_MAP_LOG_TIMEOUT = 5000;

    /**
     * The minimum timeout in milliseconds.
     */
    public static final int DEFAULT_MIN_TIMEOUT = 1000;

    /**
     * The default is true.
     */
    public static final boolean DEFAULT_IS_PERSISTENT = true;

    /**
     * The default is false.
     */
    public static final boolean DEFAULT_MIGRATION_SECONDARY_AUTH_ADID = false;

    /**
     * The default is true.
     */
    public static final boolean DEFAULT_IMMERSIVE_MODE = true;

    /**
     * The default is false.
     */
    public static final boolean DEFAULT_NOTCH_SCREEN = false;

    /**
     * The default is true.
     */
    public static final boolean DEFAULT_ENABLE_GLOBAL_SERVICE = true;

    /**
     * The default is false.
     */
    public static final boolean DEFAULT_ENABLE_ALWAYS_STORE_SESSIONS = false;

    /**
     * The default is false.
     */
    public static final boolean DEFAULT_FORCED_SCV_DISABLED = false;

    private static final String TAG = NcEnvironment.class.getSimpleName();

    /**
     * The default maximum count of stored map logs.
     */
    public static final int DEFAULT_MAP_LOG_MAX_COUNT = 100;

    /**
     * App ID the field starts with and initialize restores. setPlayncAppId keeps the current value
     * when given null or an empty string.
     */
    private static final String PLAYNC_APP_ID = "PLAYNC_APP_ID_PLACEHOLDER";

    /**
     * enum of icon type on NP. NC or NCV
     */
    public enum NpEmailIconType {
        NC("nc"),
        NCV("ncv");

        private final String type;

        NpEmailIconType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Compares against each constant's code string ignoring case, so "NCV" or "ncv" give NCV.
         * Null, empty or any other string matches nothing and falls through to NC.
         */
        public static NpEmailIconType get(String type) {
            for (NpEmailIconType npEmailIcon : NpEmailIconType.values()) {
                if (npEmailIcon.getType().equalsIgnoreCase(type)) {
                    return npEmailIcon;
                }
            }
            return NC;
        }
    }

    /**
     * Created on the first get() call and never replaced afterwards; initialize resets the fields
     * of this same instance.
     */
    private static NcEnvironment mInstance = null;

    /**
     * Private, so get() is the only way to obtain an instance. The field initializers below supply
     * the starting values until initialize runs.
     */
    private NcEnvironment() {

    }

    /**
     * The unlocked null test skips locking once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static NcEnvironment get() {
        if (mInstance == null) {
            synchronized (NcEnvironment.class) {
                if (mInstance == null) {
                    mInstance = new NcEnvironment();
                }
            }
        }

        return mInstance;
    }

    /**
     * String fields without an initializer stay null until initialize or a setter assigns them;
     * initialize sets nearly all of them to empty strings.
     */
    private String mConfigurationServerUrl;
    private String mConfigurationBucketName;
    private String mLoginWebUrl;
    private String mLoginApiUrl;
    private String mApiUrl;
    private String mStoreAppUrl;
    private String mStoreWebUrl;
    private String mThirdpartyAuthWebUrl;
    private String mStepUpWebUrl;
    private String mRefundContactUrl;
    private boolean mRefundContactUrlSsoEnabled = true;
    private String mPlayncAppId = PLAYNC_APP_ID;
    private boolean mEnableLog = false;
    /**
     * Runtime-only log switch: not a setEnvironment key and not written by getEnvironment.
     * getCurrentEnableLog ORs it with mEnableLog.
     */
    private boolean mInternalEnableLog = false;
    private boolean mEnableActionLog = true;
    private boolean mEnableSdkMapCustomLog = true;
    private boolean mEnableMapLog = true;
    private int mApiGateTimeout = DEFAULT_API_GATE_TIMEOUT;
    private int mApiGateMapLogTimeout = DEFAULT_API_GATE_MAP_LOG_TIMEOUT;
    private String mIdType = IdType.DEFAULT;
    private boolean mIsPersistent = DEFAULT_IS_PERSISTENT;
    private String mStoreType = StoreType.PLAYSTORE;
    private String mLicenseKey;
    /**
     * Starts at 1, one of the values setEnvironment allows. setPgId stores any int without that
     * check.
     */
    private int mPgId = 1;
    private boolean mSamsungTestPayment = false;
    private boolean mImmersiveModeEnabled = DEFAULT_IMMERSIVE_MODE;
    private boolean mEnableGlobalService = DEFAULT_ENABLE_GLOBAL_SERVICE;
    private boolean mForcedScvDisabled = DEFAULT_FORCED_SCV_DISABLED;
    private int mMapLogMaxCount = DEFAULT_MAP_LOG_MAX_COUNT;
    private String mLatencyServerUrl;
    private String mSignUpPolicyUrl;
    private boolean mEnableHashingMapLogAdid = false;
    private boolean mNotchScreen = DEFAULT_NOTCH_SCREEN;
    private String mDeviceManagementUrl;
    private String mPhoneNumberManagementUrl;
    private String mPrivacyTermsUrl;
    private String mPlaystationNetworkEnvironment;
    private String mGlobalLoginType;
    private boolean mMigrationSecondaryAuthAdid = DEFAULT_MIGRATION_SECONDARY_AUTH_ADID;
    private String mPushButtonActionUrl;
    private boolean mEnableAlwaysStoreSessions = DEFAULT_ENABLE_ALWAYS_STORE_SESSIONS;
    /**
     * Holds the lowercase code string of an NpEmailIconType rather than the enum itself, once set
     * through setNpEmailIconType or initialize.
     */
    private String mNpEmailIconType;
    private String mPlayAuthProviderIconType = null;

    /**
     * Raw JSON text. It is never parsed when stored, only on each getPolicyEnable or getPolicyUrl
     * call.
     */
    private String mPolicyInfo;

    /**
     * Builds a new HashMap on each call, so changing the result leaves this object untouched. It
     * holds the same keys getKeys lists. Boolean and int fields are written as text, such as
     * "true" or "30000". Most String fields go in as they are, so an unset field gives a null
     * value. mGlobalLoginType, mPolicyInfo and mNpEmailIconType pass through String.valueOf
     * instead and give the text "null" when unset.
     */
    Map<String, String> getEnvironment() {

        HashMap<String, String> environment = new HashMap<>();

        environment.put(Key.CONFIGURATION_SERVER_URL, mConfigurationServerUrl);
        environment.put(Key.API_URL, mApiUrl);
        environment.put(Key.LOGIN_WEB_URL, mLoginWebUrl);
        environment.put(Key.LOGIN_API_URL, mLoginApiUrl);
        environment.put(Key.PLAYNC_APP_ID, mPlayncAppId);
        environment.put(Key.API_GATE_TIMEOUT, String.valueOf(mApiGateTimeout));
        environment.put(Key.API_GATE_MAP_LOG_TIMEOUT, String.valueOf(mApiGateMapLogTimeout));
        environment.put(Key.REFUND_CONTACT_URL, this.getRefundContactUrl());
        environment.put(Key.REFUND_CONTACT_URL_SSO_ENABLED, String.valueOf(mRefundContactUrlSsoEnabled));
        environment.put(Key.PG_ID, String.valueOf(mPgId));
        environment.put(Key.SAMSUNG_TEST_PAYMENT, String.valueOf(mSamsungTestPayment));
        environment.put(Key.STORE_APP_URL, mStoreAppUrl);
        environment.put(Key.STORE_WEB_URL, mStoreWebUrl);
        environment.put(Key.THIRDPARTY_AUTH_WEB_URL, mThirdpartyAuthWebUrl);
        environment.put(Key.STEPUP_WEB_URL, mStepUpWebUrl);
        environment.put(Key.ENABLE_LOG, String.valueOf(mEnableLog));
        environment.put(Key.ENABLE_SDK_MAP_CUSTOM_LOG, String.valueOf(mEnableSdkMapCustomLog));
        environment.put(Key.ENABLE_MAP_LOG, String.valueOf(mEnableMapLog));
        environment.put(Key.ID_TYPE, mIdType);
        environment.put(Key.IS_PERSISTENT, String.valueOf(mIsPersistent));
        environment.put(Key.STORE_TYPE, mStoreType);
        environment.put(Key.ONE_STORE_LICENSE_KEY, mLicenseKey);
        environment.put(Key.MAP_LOG_MAX_COUNT, String.valueOf(mMapLogMaxCount));
        environment.put(Key.LATENCY_SERVER_URL, mLatencyServerUrl);
        environment.put(Key.IMMERSIVE_MODE_ENABLED, String.valueOf(mImmersiveModeEnabled));
        environment.put(Key.NOTCH_SCREEN, String.valueOf(mNotchScreen));
        environment.put(Key.SIGN_UP_POLICY_URL, mSignUpPolicyUrl);
        environment.put(Key.ENABLE_GLOBAL_SERVICE, String.valueOf(mEnableGlobalService));

        environment.put(Key.DEVICE_MANAGEMENT_URL, mDeviceManagementUrl);
        environment.put(Key.PHONE_NUMBER_MANAGEMENT_URL, mPhoneNumberManagementUrl);
        environment.put(Key.PRIVACY_TERMS_URL, mPrivacyTermsUrl);
        environment.put(DevKey.PLAYSTATION_NETWORK_ENVIRONMENT, mPlaystationNetworkEnvironment);
        environment.put(Key.GLOBAL_LOGIN_TYPE, String.valueOf(mGlobalLoginType));
        environment.put(Key.PUSH_BUTTON_ACTION_URL, mPushButtonActionUrl);

        environment.put(Key.POLICY_INFO, String.valueOf(mPolicyInfo));

        environment.put(Key.ENABLE_ALWAYS_STORE_SESSIONS, String.valueOf(mEnableAlwaysStoreSessions));
        environment.put(Key.FORCED_SCV_DISABLED, String.valueOf(mForcedScvDisabled));

        environment.put(Key.NP_EMAIL_ICON_TYPE, String.valueOf(mNpEmailIconType));
        return environment;
    }

    /**
     * Looks up policyKey as a nested object in the policy JSON and reads its boolean "enable". A
     * missing key, a non-object value or a missing "enable" all give false. Example: with
     * {"a":{"enable":true}}, getPolicyEnable("a") is true and getPolicyEnable("b") is false.
     */
    public boolean getPolicyEnable(String policyKey) {

        if (mPolicyInfo == null) {
            return false;
        }

        JSONObject jsonObject;
        try {
            // After initialize the text is empty, which JSONObject cannot parse, so the
            // JSONException branch below returns false.
            jsonObject = new JSONObject(mPolicyInfo).optJSONObject(policyKey);
            return jsonObject != null && jsonObject.optBoolean("enable");
        } catch (JSONException e) {
            LogUtils.d(TAG, "getPolicyEnable JSONException: " + e.getMessage());
            return false;
        }

    }

    /**
     * Same lookup as getPolicyEnable, but it reads the "url" string. The null, missing-key and
     * parse-failure paths all return an empty string, never null. With {"a":{"url":"x"}},
     * getPolicyUrl("a") gives "x".
     */
    public String getPolicyUrl(String policyKey) {

        if (mPolicyInfo == null) {
            return "";
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(mPolicyInfo).optJSONObject(policyKey);
            return jsonObject != null ? jsonObject.optString("url") : "";
        } catch (JSONException e) {
            LogUtils.d(TAG, "getPolicyUrl JSONException: " + e.getMessage());
            return "";
        }

    }

    /**
     * Resets every field to its starting value, except that string fields which start out null
     * become empty strings and mNpEmailIconType becomes NC's code string. Anything set before a
     * call to initialize is lost, including the runtime-only mInternalEnableLog.
     */
    public void initialize() {
        mLoginWebUrl = "";
        mLoginApiUrl = "";
        mApiUrl = "";
        mConfigurationServerUrl = "";
        mConfigurationBucketName = "";
        mStoreAppUrl = "";
        mStoreWebUrl = "";
        mThirdpartyAuthWebUrl = "";
        mStepUpWebUrl = "";
        mPlayncAppId = PLAYNC_APP_ID;
        mEnableLog = DEFAULT_ENABLE_LOG;
        mInternalEnableLog = false;
        mEnableActionLog = DEFAULT_ENABLE_ACTION_LOG;
        mEnableSdkMapCustomLog = DEFAULT_ENABLE_SDK_MAP_CUSTOM_LOG;
        mEnableMapLog = DEFAULT_ENABLE_MAP_LOG;
        mApiGateTimeout = DEFAULT_API_GATE_TIMEOUT;
        mApiGateMapLogTimeout = DEFAULT_API_GATE_MAP_LOG_TIMEOUT;
        mIdType = IdType.DEFAULT;
        mIsPersistent = DEFAULT_IS_PERSISTENT;
        mStoreType = StoreType.PLAYSTORE;
        mLicenseKey = "";
        mImmersiveModeEnabled = DEFAULT_IMMERSIVE_MODE;
        mNotchScreen = DEFAULT_NOTCH_SCREEN;
        mEnableGlobalService = DEFAULT_ENABLE_GLOBAL_SERVICE;
        mForcedScvDisabled = DEFAULT_FORCED_SCV_DISABLED;
        mDeviceManagementUrl = "";
        mPhoneNumberManagementUrl = "";
        mPrivacyTermsUrl = "";
        mMigrationSecondaryAuthAdid = DEFAULT_MIGRATION_SECONDARY_AUTH_ADID;
        mPushButtonActionUrl = "";
        mEnableAlwaysStoreSessions = DEFAULT_ENABLE_ALWAYS_STORE_SESSIONS;
        mRefundContactUrl = "";
        mRefundContactUrlSsoEnabled = true;
        mPgId = 1;
        mGlobalLoginType = "";
        mSamsungTestPayment = false;
        mMapLogMaxCount = DEFAULT_MAP_LOG_MAX_COUNT;
        mEnableHashingMapLogAdid = false;
        mLatencyServerUrl = "";
        mSignUpPolicyUrl = "";
        mPlayAuthProviderIconType = null;
        mPlaystationNetworkEnvironment = "";
        mPolicyInfo = "";
        mNpEmailIconType = NpEmailIconType.NC.getType();
    }

    public void setApiGateMapLogTimeout(int apiGateMapLogTimeout) {

        LogUtils.d(TAG, "setApiGateMapLogTimeout[apiGateMapLogTimeout=%d]", apiGateMapLogTimeout);

        // A value under DEFAULT_MIN_TIMEOUT is dropped without error. For example 500 leaves the
        // previous timeout in place, while 1000 is stored.
        if (apiGateMapLogTimeout < DEFAULT_MIN_TIMEOUT) {
            return;
        }

        mApiGateMapLogTimeout = apiGateMapLogTimeout;
    }

    public void setApiGateTimeout(int apiGateTimeout) {

        LogUtils.d(TAG, "setApiGateTimeout[apiGateTimeout=%d]", apiGateTimeout);

        // Same floor as setApiGateMapLogTimeout: 999 is ignored, 1000 is kept.
        if (apiGateTimeout < DEFAULT_MIN_TIMEOUT) {
            return;
        }

        mApiGateTimeout = apiGateTimeout;
    }

    /**
     * Sets the API service URL, dropping a trailing slash.
     *
     * @param apiUrl The API service domain
     */
    public void setApiUrl(String apiUrl) {

        LogUtils.d(TAG, "setApiUrl[apiUrl=%s]", apiUrl);

        // Null and empty leave the current URL unchanged instead of clearing it.
        if (TextUtils.isEmpty(apiUrl)) {
            return;
        }

        try {
            // Removes at most one trailing slash: "api/" becomes "api", "api//" becomes "api/",
            // and "/" becomes an empty string.
            apiUrl = apiUrl.substring(0, apiUrl.length() - (apiUrl.endsWith("/") ? 1 : 0));
            mApiUrl = apiUrl;
        } catch (Exception e) {
            LogUtils.e(TAG, "setApiUrl Exception : ", e);
        }
    }

    /**
     * Sets the server URL which distributes configuration data, dropping a trailing slash.
     *
     * @param configurationServerUrl Configuration server URL
     */
    public void setConfigurationServerUrl(String configurationServerUrl) {

        LogUtils.d(TAG, "setConfigurationServerUrl[configurationServerUrl=%s]", configurationServerUrl);

        // There is no empty check here, so "" is stored as "". Null makes the substring call
        // throw; the catch logs it and the field keeps its old value.
        try {
            configurationServerUrl = configurationServerUrl.substring(0, configurationServerUrl.length() - (configurationServerUrl.endsWith("/") ? 1 : 0));

            mConfigurationServerUrl = configurationServerUrl;
        } catch (Exception e) {
            LogUtils.e(TAG, "setConfigurationServerUrl Exception : ", e);
        }
    }

    public void setEnableActionLog(boolean enableActionLog) {

        LogUtils.d(TAG, "setEnableActionLog[enableActionLog=%b]", enableActionLog);

        mEnableActionLog = enableActionLog;
    }

    public void setEnableLog(boolean enableLog) {

        LogUtils.d(TAG, "setEnableLog[enableLog=%b]", enableLog);

        mEnableLog = enableLog;
    }

    /**
     * Turning this off also makes getEnableSdkMapCustomLog false, whatever mEnableSdkMapCustomLog
     * holds.
     */
    public void setEnableMapLog(boolean enableMapLog) {

        LogUtils.d(TAG, "setEnableMapLog[enableMapLog=%b]", enableMapLog);

        mEnableMapLog = enableMapLog;
    }

    public void setEnableSdkMapCustomLog(boolean enableSdkMapCustomLog) {

        LogUtils.d(TAG, "setEnableSdkMapCustomLog[enableSdkMapCustomLog=%b]", enableSdkMapCustomLog);

        mEnableSdkMapCustomLog = enableSdkMapCustomLog;
    }

    /**
     * Validates the given key/value pairs and applies them if all are valid.
     *
     * @param environment setting key/value pairs.
     * @return false if any key or value is invalid.
     */
    boolean setEnvironment(Map<String, String> environment) {
        // A null map counts as success and changes nothing.
        if (environment == null) {
            return true;
        }

        LogUtils.d(TAG, "setEnvironment : %s", environment.toString());

        // Set by any bad entry. The loop still goes on so that every bad key and value is logged,
        // not just the first.
        boolean invalid = false;

        // getKeys returns a fresh list; only keys in it are accepted.
        final List<String> validKeys = getKeys();

        for (String key : environment.keySet()) {
            if (validKeys.contains(key)) {
                String value = environment.get(key);
                // A null value is checked as an empty string. Values are trimmed before checking,
                // so " 30000 " passes the timeout check.
                value = value == null ? "" : value.trim();

                final String log_invalid_value = "can be 'true' or 'false'";
                switch(key) {
                    case Key.IMMERSIVE_MODE_ENABLED:
                    case Key.NOTCH_SCREEN:
                    case Key.ENABLE_GLOBAL_SERVICE:
                    case Key.ENABLE_LOG:
                    case Key.ENABLE_SDK_MAP_CUSTOM_LOG:
                    case Key.ENABLE_MAP_LOG:
                    case Key.IS_PERSISTENT:
                    case Key.SAMSUNG_TEST_PAYMENT:
                    case Key.REFUND_CONTACT_URL_SSO_ENABLED:
                        // Comparing the lowercased value lets "TRUE" or "False" pass.
                        if (
                                !TextUtils.equals(value.toLowerCase(), "true")
                                        && !TextUtils.equals(value.toLowerCase(), "false")
                                ) {
                            logInvalidValue(log_invalid_value, key, value);
                            invalid = true;
                        }
                        break;
                    case Key.ID_TYPE:
                        // Lowercased before comparing, so "USER_ID" passes. The apply step
                        // lowercases it too, so mIdType ends up as "user_id".
                        if (
                                !TextUtils.equals(value.toLowerCase(), IdType.GAME_ACCOUNT_ID)
                                        && !TextUtils.equals(value.toLowerCase(), IdType.USER_ID)
                                ) {
                            logInvalidValue("can be 'game_account_id' or 'user_id'", key, value);
                            invalid = true;
                        }
                        break;
                    case Key.STORE_TYPE:
                        // Case-insensitive like ID_TYPE. The applied mStoreType is trimmed and
                        // lowercased, so later equality checks against StoreType constants match.
                        if (
                                !TextUtils.equals(value.toLowerCase(), StoreType.PLAYSTORE)
                                        && !TextUtils.equals(value.toLowerCase(), StoreType.ONESTORE)
                                        && !TextUtils.equals(value.toLowerCase(), StoreType.SAMSUNG)
                                ) {
                            logInvalidValue("can be 'playstore', 'onestore' or 'samsung'", key, value);
                            invalid = true;
                        }
                        break;
                    case Key.PG_ID:
                        // String.matches needs the whole string to fit the alternation, so "13"
                        // passes while "2", "130" or "1 3" fail. The apply step trims again before
                        // parseInt.
                        if (
                                !value.matches("(" +
                                        "1|" +
                                        "3|" +
                                        "4|" +
                                        "5|" +
                                        "6|" +
                                        "13|" +
                                        "21|" +
                                        "22" +
                                        ")")
                                ) {
                            logInvalidValue("can be integer 1 or 3 or 4 or 5 or 6 or 13 or 21 or 22 ", key, value);
                            invalid = true;
                        }
                        break;
                    case Key.API_GATE_TIMEOUT:
                    case Key.API_GATE_MAP_LOG_TIMEOUT:
                        // \d+ rejects signs, decimals and empty text, such as "-1", "1.5" or "".
                        // Only a digit string is then parsed and compared with 1000: "999" fails
                        // and "1000" passes.
                        if (!value.matches("\\d+")) {
                            logInvalidValue("can be 1000 or more integer number", key, value);
                            invalid = true;
                        } else if (Integer.parseInt(value) < DEFAULT_MIN_TIMEOUT) {
                            logInvalidValue("can be 1000 or more integer number", key, value);
                            invalid = true;
                        }
                        break;
                    case Key.MAP_LOG_MAX_COUNT:
                        // Only the digit-string check applies, so "0" passes.
                        if (!value.matches("\\d+")) {
                            logInvalidValue("can be integer number", key, value);
                            invalid = true;
                        }
                        break;
                    default:
                        // any other value can not be null or empty.
                        if (TextUtils.isEmpty(value)) {
                            logInvalidValue("can not be null or empty", key, value);
                            invalid = true;
                        }
                }
            } else {
                // A key outside getKeys fails the whole map, even when every other entry is valid.
                LogUtils.force(TAG, "setEnvironment invalid key : %s", key);
                invalid = true;
            }
        }

        // All or nothing: one bad entry returns false before any field is touched, so a rejected
        // map leaves the state as it was.
        if (invalid) {
            return false;
        }

        // Apply only the keys that are present.

        if (environment.containsKey(Key.CONFIGURATION_SERVER_URL)) {
            // URL values are stored exactly as given. The trailing-slash trimming done by
            // setApiUrl and the other single setters does not happen on this path.
            mConfigurationServerUrl = environment.get(Key.CONFIGURATION_SERVER_URL);
        }

        if (environment.containsKey(Key.API_URL)) {
            mApiUrl = environment.get(Key.API_URL);
        }

        if (environment.containsKey(Key.LOGIN_WEB_URL)) {
            mLoginWebUrl = environment.get(Key.LOGIN_WEB_URL);
        }

        if (environment.containsKey(Key.LOGIN_API_URL)) {
            mLoginApiUrl = environment.get(Key.LOGIN_API_URL);
        }

        if (environment.containsKey(Key.PLAYNC_APP_ID)) {
            mPlayncAppId = environment.get(Key.PLAYNC_APP_ID);
        }

        if (environment.containsKey(Key.API_GATE_TIMEOUT)) {
            // Validation above already confirmed that the trimmed text is a digit string of at
            // least 1000, and parseInt reads that same trimmed text.
            mApiGateTimeout = Integer.parseInt(environment.get(Key.API_GATE_TIMEOUT).trim());
        }

        if (environment.containsKey(Key.API_GATE_MAP_LOG_TIMEOUT)) {
            mApiGateMapLogTimeout = Integer.parseInt(environment.get(Key.API_GATE_MAP_LOG_TIMEOUT).trim());
        }

        if (environment.containsKey(Key.REFUND_CONTACT_URL)) {
            mRefundContactUrl = environment.get(Key.REFUND_CONTACT_URL);
        }
        if (environment.containsKey(Key.REFUND_CONTACT_URL_SSO_ENABLED)) {
            // Boolean.valueOf gives true only for "true" in some letter case; validation has
            // already limited the value to true or false text.
            mRefundContactUrlSsoEnabled = Boolean.valueOf(environment.get(Key.REFUND_CONTACT_URL_SSO_ENABLED));
        }

        if (environment.containsKey(Key.PG_ID)) {
            // Validation allowed only the listed ids, so this yields one of 1, 3, 4, 5, 6, 13, 21
            // or 22.
            mPgId = Integer.parseInt(environment.get(Key.PG_ID).trim());
        }

        if (environment.containsKey(Key.SAMSUNG_TEST_PAYMENT)) {
            mSamsungTestPayment = Boolean.parseBoolean(environment.get(Key.SAMSUNG_TEST_PAYMENT));
        }

        if (environment.containsKey(Key.STORE_APP_URL)) {
            mStoreAppUrl = environment.get(Key.STORE_APP_URL);
        }

        if (environment.containsKey(Key.STORE_WEB_URL)) {
            mStoreWebUrl = environment.get(Key.STORE_WEB_URL);
        }

        if (environment.containsKey(Key.THIRDPARTY_AUTH_WEB_URL)) {
            mThirdpartyAuthWebUrl = environment.get(Key.THIRDPARTY_AUTH_WEB_URL);
        }

        if (environment.containsKey(Key.STEPUP_WEB_URL)) {
            mStepUpWebUrl = environment.get(Key.STEPUP_WEB_URL);
        }

        if (environment.containsKey(Key.ENABLE_LOG)) {
            mEnableLog = Boolean.parseBoolean(environment.get(Key.ENABLE_LOG));
        }

        if (environment.containsKey(Key.ENABLE_MAP_LOG)) {
            mEnableMapLog = Boolean.parseBoolean(environment.get(Key.ENABLE_MAP_LOG));
        }

        if (environment.containsKey(Key.ENABLE_SDK_MAP_CUSTOM_LOG)) {
            mEnableSdkMapCustomLog = Boolean.parseBoolean(environment.get(Key.ENABLE_SDK_MAP_CUSTOM_LOG));
        }

        if (environment.containsKey(Key.ID_TYPE)) {
            // Lowercased here, unlike setIdType, which stores its argument as given.
            mIdType = environment.get(Key.ID_TYPE).trim().toLowerCase();
        }

        if (environment.containsKey(Key.STORE_TYPE)) {

            mStoreType = environment.get(Key.STORE_TYPE).trim().toLowerCase();
        }

        if (environment.containsKey(Key.ONE_STORE_LICENSE_KEY)) {
            mLicenseKey = environment.get(Key.ONE_STORE_LICENSE_KEY);
        }

        if (environment.containsKey(Key.IS_PERSISTENT)) {

            mIsPersistent = Boolean.parseBoolean(environment.get(Key.IS_PERSISTENT));
        }

        if (environment.containsKey(Key.MAP_LOG_MAX_COUNT)) {
            // Stored with no upper or lower bound beyond the digit check.
            mMapLogMaxCount = Integer.parseInt(environment.get(Key.MAP_LOG_MAX_COUNT).trim());
        }

        if (environment.containsKey(Key.LATENCY_SERVER_URL)) {
            mLatencyServerUrl = environment.get(Key.LATENCY_SERVER_URL);
        }

        if (environment.containsKey(Key.IMMERSIVE_MODE_ENABLED)) {
            mImmersiveModeEnabled = Boolean.valueOf(environment.get(Key.IMMERSIVE_MODE_ENABLED));
        }

        if (environment.containsKey(Key.NOTCH_SCREEN)) {
            mNotchScreen = Boolean.valueOf(environment.get(Key.NOTCH_SCREEN));
        }

        if (environment.containsKey(Key.SIGN_UP_POLICY_URL)) {
            mSignUpPolicyUrl = environment.get(Key.SIGN_UP_POLICY_URL);
        }

        if (environment.containsKey(Key.ENABLE_GLOBAL_SERVICE)) {
            mEnableGlobalService = Boolean.parseBoolean(environment.get(Key.ENABLE_GLOBAL_SERVICE));
        }

        if (environment.containsKey(Key.FORCED_SCV_DISABLED)) {
            mForcedScvDisabled = Boolean.parseBoolean(environment.get(Key.FORCED_SCV_DISABLED));
        }

        if (environment.containsKey(Key.DEVICE_MANAGEMENT_URL)) {
            mDeviceManagementUrl = environment.get(Key.DEVICE_MANAGEMENT_URL);
        }

        if (environment.containsKey(Key.PHONE_NUMBER_MANAGEMENT_URL)) {
            mPhoneNumberManagementUrl = environment.get(Key.PHONE_NUMBER_MANAGEMENT_URL);
        }

        if (environment.containsKey(Key.PRIVACY_TERMS_URL)) {
            mPrivacyTermsUrl = environment.get(Key.PRIVACY_TERMS_URL);
        }

        if (environment.containsKey(DevKey.PLAYSTATION_NETWORK_ENVIRONMENT)) {
            mPlaystationNetworkEnvironment = environment.get(DevKey.PLAYSTATION_NETWORK_ENVIRONMENT);
        }

        if (environment.containsKey(Key.GLOBAL_LOGIN_TYPE)) {
            mGlobalLoginType = environment.get(Key.GLOBAL_LOGIN_TYPE);
        }

        if (environment.containsKey(Key.PUSH_BUTTON_ACTION_URL)) {
            // Goes through the setter rather than a direct assignment, so
            // NcPreference.putPushButtonActionUrl also runs.
            setPushButtonActionUrl(environment.get(Key.PUSH_BUTTON_ACTION_URL));
        }

        if (environment.containsKey(Key.POLICY_INFO)) {
            // Stored raw. Malformed JSON passes here as long as it is non-empty, and only shows up
            // later as false or "" from the policy getters.
            mPolicyInfo = environment.get(Key.POLICY_INFO);
        }

        if (environment.containsKey(Key.ENABLE_ALWAYS_STORE_SESSIONS)) {
            mEnableAlwaysStoreSessions = Boolean.parseBoolean(environment.get(Key.ENABLE_ALWAYS_STORE_SESSIONS));
        }

        if (environment.containsKey(Key.NP_EMAIL_ICON_TYPE)) {
            // Normalized through NpEmailIconType.get, so an unrecognized value such as "xyz"
            // passes validation and is stored as "nc".
            setNpEmailIconType(environment.get(Key.NP_EMAIL_ICON_TYPE));
        }

        // Logs the input map again, not the resulting state; getEnvironment gives the state.
        LogUtils.d(TAG, "getEnvironment : %s", environment.toString());
        return true;
    }

    public void setImmersiveModeEnabled(boolean enable) {
        LogUtils.d(TAG, "setImmersiveModeEnabled[immersiveModeEnabled=%b]", enable);

        mImmersiveModeEnabled = enable;
    }

    /**
     * This Value is NOT saved. Just Apply current running
     */
    public void setInternalEnableLog(boolean internalEnableLog) {
        LogUtils.d(TAG, "setInternalEnableLog[internalEnableLog=%b]", internalEnableLog);

        mInternalEnableLog = internalEnableLog;
    }

    /**
     * Sets the Login API URL, dropping a trailing slash.
     *
     * @param loginApiUrl Login api web service domain.
     */
    public void setLoginApiUrl(String loginApiUrl) {

        LogUtils.d(TAG, "setLoginApiUrl[loginApiUrl=%s]", loginApiUrl);

        if (TextUtils.isEmpty(loginApiUrl)) {
            return;
        }

        try {
            loginApiUrl = loginApiUrl.substring(0, loginApiUrl.length() - (loginApiUrl.endsWith("/") ? 1 : 0));

            mLoginApiUrl = loginApiUrl;
        } catch (Exception e) {
            LogUtils.e(TAG, "setLoginApiUrl Exception: ", e);
        }
    }

    /**
     * Sets the step-up web URL if it is not empty.
     */
    public void setLoginFdsUrl(String loginFdsUrl) {
        // Writes mStepUpWebUrl, the field that STEPUP_WEB_URL and getStepUpWebUrl also use. Unlike
        // the slash-trimming URL setters, it stores the value as given.
        if (!TextUtils.isEmpty(loginFdsUrl)) {
            mStepUpWebUrl = loginFdsUrl;
        }
    }

    /**
     * Sets the Login web URL, dropping a trailing slash.
     *
     * @param loginWebUrl Login web service domain.
     */
    public void setLoginWebUrl(String loginWebUrl) {

        LogUtils.d(TAG, "setLoginWebUrl[loginWebUrl=%s]", loginWebUrl);

        if (TextUtils.isEmpty(loginWebUrl)) {
            return;
        }

        try {
            // Same single trailing-slash removal as setApiUrl.
            loginWebUrl = loginWebUrl.substring(0, loginWebUrl.length() - (loginWebUrl.endsWith("/") ? 1 : 0));

            mLoginWebUrl = loginWebUrl;
        } catch (Exception e) {
            LogUtils.e(TAG, "setLoginWebUrl Exception: ", e);
        }
    }

    public void setNotchScreen(boolean notchScreen) {

        LogUtils.d(TAG, "setNotchScreen[notchScreen=%b", notchScreen);

        mNotchScreen = notchScreen;
    }

    /**
     * Sets the plaync app ID if it is not empty.
     *
     * @param playncAppId plaync app ID.
     */
    public void setPlayncAppId(String playncAppId) {

        LogUtils.d(TAG, "setPlayncAppId[playncAppId=%s]", playncAppId);

        if (TextUtils.isEmpty(playncAppId)) {
            return;
        }

        // Replaces the value only for non-empty input, so the initial app ID survives
        // setPlayncAppId(null).
        mPlayncAppId = playncAppId;
    }

    /**
     * Sets the URL we want to move to when handling push button action and stores it in preferences.
     *
     * @param pushButtonActionUrl A URL we want to move to when handling push button action.
     */
    public void setPushButtonActionUrl(String pushButtonActionUrl) {
        // Unlike the URL setters above, there is no empty or slash handling: null and "" are
        // stored and passed to NcPreference as given.
        mPushButtonActionUrl = pushButtonActionUrl;
        NcPreference.putPushButtonActionUrl(pushButtonActionUrl);
    }

    public void setThirdpartyAuthWebUrl(String thirdpartyAuthWebUrl) {

        LogUtils.d(TAG, "setThirdpartyAuthWebUrl[thirdpartyAuthWebUrl=%s]", thirdpartyAuthWebUrl);

        if (TextUtils.isEmpty(thirdpartyAuthWebUrl)) {
            return;
        }

        try {
            // Drops one trailing slash, as in setApiUrl; null and empty input were already ignored
            // above.
            thirdpartyAuthWebUrl = thirdpartyAuthWebUrl.substring(0, thirdpartyAuthWebUrl.length() - (thirdpartyAuthWebUrl.endsWith("/") ? 1 : 0));

            mThirdpartyAuthWebUrl = thirdpartyAuthWebUrl;
        } catch (Exception e) {
            LogUtils.e(TAG, "setThirdpartyAuthWebUrl Exception: ", e);
        }
    }

    /**
     * Example: key "pg_id" with value "2" logs "setEnvironment invalid value for pg_id : 2 (pg_id
     * can be integer 1 or 3 ...)".
     */
    private static void logInvalidValue(String message, String key, String value) {
        LogUtils.force(TAG, "setEnvironment invalid value for %s : %s (%s %s)", key, value, key, message);
    }

    /**
     * @return APIGateway map log api timeout.
     */
    public int getApiGateMapLogTimeout() {
        return mApiGateMapLogTimeout;
    }

    /**
     * @return APIGateway api timeout.
     */
    public int getApiGateTimeout() {
        return mApiGateTimeout;
    }

    /**
     * @return API service URL
     */
    public String getApiUrl() {
        return mApiUrl;
    }

    public String getConfigurationBucketName() {
        return mConfigurationBucketName;
    }

    public String getConfigurationServerUrl() {
        return mConfigurationServerUrl;
    }

    /**
     * @return true if either the public or the internal log flag is enabled
     */
    public boolean getCurrentEnableLog() {
        // True when either flag is on: mEnableLog false with mInternalEnableLog true still gives
        // true.
        return mEnableLog || mInternalEnableLog;
    }

    /**
     * device management url.
     *
     * @return device management url.
     */
    public String getDeviceManagementUrl() {
        return mDeviceManagementUrl;
    }

    public boolean getEnableActionLog() {
        return mEnableActionLog;
    }

    public boolean getEnableAlwaysStoreSessions() {
        return mEnableAlwaysStoreSessions;
    }

    public boolean getEnableLog() {
        return mEnableLog;
    }

    public boolean getEnableMapLog() {
        return mEnableMapLog;
    }

    /**
     * SDK map custom log is enabled only when map log is enabled too.
     */
    public boolean getEnableSdkMapCustomLog() {
        // Both flags are needed: custom true and map false gives false.
        return mEnableSdkMapCustomLog && mEnableMapLog;
    }

    @SuppressWarnings("unused")
    public String getGlobalLoginType() {
        return mGlobalLoginType;
    }

    String getIdType() {
        return mIdType;
    }

    public boolean getInternalEnableLog() {
        return mInternalEnableLog;
    }

    public List<String> getKeys() {
        // A new mutable list is built on each call, so a caller that edits it does not change what
        // setEnvironment accepts. Every entry here has a validation rule and an apply branch in
        // setEnvironment.
        return new ArrayList<>(Arrays.asList(
                Key.CONFIGURATION_SERVER_URL,
                Key.LOGIN_WEB_URL,
                Key.LOGIN_API_URL,
                Key.API_URL,
                Key.ID_TYPE,
                Key.PLAYNC_APP_ID,
                Key.API_GATE_TIMEOUT,
                Key.API_GATE_MAP_LOG_TIMEOUT,
                Key.REFUND_CONTACT_URL,
                Key.REFUND_CONTACT_URL_SSO_ENABLED,
                Key.PG_ID,
                Key.SAMSUNG_TEST_PAYMENT,
                Key.STORE_APP_URL,
                Key.STORE_WEB_URL,
                Key.THIRDPARTY_AUTH_WEB_URL,
                Key.STEPUP_WEB_URL,
                Key.ENABLE_LOG,
                Key.ENABLE_SDK_MAP_CUSTOM_LOG,
                Key.ENABLE_MAP_LOG,
                Key.IS_PERSISTENT,
                Key.STORE_TYPE,
                Key.ONE_STORE_LICENSE_KEY,
                Key.MAP_LOG_MAX_COUNT,
                Key.LATENCY_SERVER_URL,
                Key.IMMERSIVE_MODE_ENABLED,
                Key.NOTCH_SCREEN,
                Key.SIGN_UP_POLICY_URL,
                Key.ENABLE_GLOBAL_SERVICE,
                Key.DEVICE_MANAGEMENT_URL,
                Key.PHONE_NUMBER_MANAGEMENT_URL,
                Key.PRIVACY_TERMS_URL,
                DevKey.PLAYSTATION_NETWORK_ENVIRONMENT,
                Key.GLOBAL_LOGIN_TYPE,
                Key.PUSH_BUTTON_ACTION_URL,
                Key.POLICY_INFO,
                Key.ENABLE_ALWAYS_STORE_SESSIONS,
                Key.FORCED_SCV_DISABLED,
                Key.NP_EMAIL_ICON_TYPE
        ));
    }
    /**
     * @return the latency server URL.
     */
    public String getLatencyServerUrl() {
        return mLatencyServerUrl;
    }

    /**
     * @return Login api web service domain
     */
    public String getLoginApiUrl() {
        return mLoginApiUrl;
    }

    /**
     * Login web service domain.
     *
     * @return Login web service domain
     */
    public String getLoginWebUrl() {
        return mLoginWebUrl;
    }

    public int getMapLogMaxCount() {
        return mMapLogMaxCount;
    }

    public boolean getMigrationSecondaryAuthAdid() {
        return mMigrationSecondaryAuthAdid;
    }

    /**
     * get NP email icon type.
     *
     * @return the NP email icon type
     */
    public String getNpEmailIconType() {
        return mNpEmailIconType;
    }

    /**
     * @return Onestore license key.
     */
    String getOneStoreLicenseKey() {
        return mLicenseKey;
    }

    /**
     * @return pg_id
     */
    public int getPgId() {
        return mPgId;
    }

    /**
     * @return phone number management api url
     */
    public String getPhoneNumberManagementUrl() {
        return mPhoneNumberManagementUrl;
    }

    public String getPlayncAppId() {
        return mPlayncAppId;
    }

    public String getPlaystationNetworkEnvironment() {
        return mPlaystationNetworkEnvironment;
    }

    public String getPrivacyTermsUrl() {
        return mPrivacyTermsUrl;
    }

    /**
     * A method to get the URL we want to move to when handling push button action.
     *
     * @return A URL we want to move to when handling push button action.
     */
    public String getPushButtonActionUrl() {
        return mPushButtonActionUrl;
    }

    public String getRefundContactUrl() {
        return mRefundContactUrl;
    }

    public String getSignUpPolicyUrl() {
        return mSignUpPolicyUrl;
    }

    public String getStepUpWebUrl() {
        return mStepUpWebUrl;
    }

    public String getStoreAppUrl() {
        return mStoreAppUrl;
    }

    /**
     * @return Store type: playstore, onestore or samsung
     */
    String getStoreType() {
        return mStoreType;
    }

    public String getStoreWebUrl() {
        return mStoreWebUrl;
    }

    public String getThirdpartyAuthWebUrl() {
        return mThirdpartyAuthWebUrl;
    }

    /**
     * is based on user id
     *
     * @return true - user id, false - game account id
     */
    public boolean isBasedOnUserId() {
        // Exact, case-sensitive comparison. A value that setIdType stored as "USER_ID" therefore
        // gives false; setEnvironment always stores it lowercased.
        return TextUtils.equals(mIdType, IdType.USER_ID);
    }

    public boolean isEnableGlobalService() {
        return mEnableGlobalService;
    }

    public boolean isEnableHashingMapLogAdid() {
        return mEnableHashingMapLogAdid;
    }

    /**
     * returns object instance to know if forced scv is disabled or not.
     *
     * @return Boolean
     */
    public Boolean isForcedScvDisabled() {
        // Autoboxes the primitive field, so the result is never null.
        return mForcedScvDisabled;
    }

    public boolean isImmersiveModeEnabled() {
        return mImmersiveModeEnabled;
    }

    public boolean isNotchScreen() {
        return mNotchScreen;
    }

    public boolean isPersistent() {
        return mIsPersistent;
    }

    /**
     * @return whether SSO is enabled for the refund contact url
     */
    public boolean isRefundContactUrlSsoEnabled() {
        return mRefundContactUrlSsoEnabled;
    }

    /**
     * @return true if Samsung test payment is used
     */
    public boolean isSamsungTestPayment() {
        return mSamsungTestPayment;
    }

    boolean isUsingStoreTypeOnestore() {
        // Case-sensitive. setEnvironment lowercases the store type, but setStoreType stores it as
        // given, so "ONESTORE" set there gives false.
        return TextUtils.equals(mStoreType, StoreType.ONESTORE);
    }

    boolean isUsingStoreTypeSamsung() {
        return TextUtils.equals(mStoreType, StoreType.SAMSUNG);
    }

    public void setDeviceManagementUrl(String deviceManagementUrl) {
        mDeviceManagementUrl = deviceManagementUrl;
    }

    public void setEnableAlwaysStoreSessions(boolean enableAlwaysStoreSessions) {
        mEnableAlwaysStoreSessions = enableAlwaysStoreSessions;
    }

    public void setEnableGlobalService(boolean enableGlobalService) {
        mEnableGlobalService = enableGlobalService;
    }

    public void setEnableHashingMapLogAdid(boolean enableHashingMapLogAdid) {
        mEnableHashingMapLogAdid = enableHashingMapLogAdid;
    }

    /**
     * @param forcedScvDisabled set true to disable forced scv
     */
    public void setForcedScvDisabled(Boolean forcedScvDisabled) {
        // The argument must not be null: the field is a primitive boolean, so unboxing null throws
        // NullPointerException.
        mForcedScvDisabled = forcedScvDisabled;
    }

    public void setGlobalLoginType(String type) {
        mGlobalLoginType = type;
    }

    void setIdType(String idType) {
        // Stored without lowercasing or checking against IdType, unlike the setEnvironment path.
        mIdType = idType;
    }

    public void setLatencyServerUrl(String latencyServerUrl) {
        mLatencyServerUrl = latencyServerUrl;
    }

    public void setMapLogMaxCount(int mapLogMaxCount) {
        // No digit or range check as in setEnvironment, so negative counts are stored too.
        mMapLogMaxCount = mapLogMaxCount;
    }

    public void setMigrationSecondaryAuthAdid(boolean enable) {
        mMigrationSecondaryAuthAdid = enable;
    }

    /**
     * set the NP email icon type. NC or NCV is supported; anything else falls back to NC.
     *
     * @param npEmailIconType the NP email icon type. NC, NCV is valid.
     */
    public void setNpEmailIconType(String npEmailIconType) {
        // setNpEmailIconType("NCV") stores "ncv"; null stores "nc".
        mNpEmailIconType = NpEmailIconType.get(npEmailIconType).getType();
    }

    /**
     * Sets the Onestore license key.
     *
     * @param key license key.
     */
    void setOneStoreLicenseKey(String key) {
        mLicenseKey = key;
    }

    /**
     * @param pgId pg id
     */
    public void setPgId(int pgId) {
        // Stores any int, without the allowed-value check that setEnvironment applies to pg_id.
        mPgId = pgId;
    }

    public void setPhoneNumberManagementUrl(String phoneNumberManagementUrl) {
        mPhoneNumberManagementUrl = phoneNumberManagementUrl;
    }

    public void setPlaystationNetworkEnvironment(String playstationNetworkEnvironment) {
        mPlaystationNetworkEnvironment = playstationNetworkEnvironment;
    }

    public void setPolicyInfo(String policyInfo) {
        // Null makes getPolicyEnable return false and getPolicyUrl return "" without any parsing.
        mPolicyInfo = policyInfo;
    }

    public void setPrivacyTermsUrl(String privacyTermsUrl) {
        mPrivacyTermsUrl = privacyTermsUrl;
    }

    public void setRefundContactUrl(String url) {
        mRefundContactUrl = url;
    }
    /**
     * @param enable Refund contact url sso enabled.
     */
    public void setRefundContactUrlSsoEnabled(boolean enable) {
        mRefundContactUrlSsoEnabled = enable;
    }
    /**
     * @param enable true for test payment
     */
    public void setSamsungTestPayment(boolean enable) {
        mSamsungTestPayment = enable;
    }

    public void setSignUpPolicyUrl(String signUpPolicyUrl) {
        mSignUpPolicyUrl = signUpPolicyUrl;
    }

    public void setStoreAppUrl(String storeAppUrl) {
        mStoreAppUrl = storeAppUrl;
    }

    /**
     * Sets the store type.
     *
     * @param storeType Store type.
     */
    void setStoreType(String storeType) {
        // Stored as given, without the trim and lowercase that setEnvironment applies, which
        // affects the case-sensitive isUsingStoreType checks.
        mStoreType = storeType;
    }

    public void setStoreWebUrl(String storeWebUrl) {
        mStoreWebUrl = storeWebUrl;
    }
}
