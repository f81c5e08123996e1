/*
 * Persists the SDK's state in one private SharedPreferences file through static get, put and
 * remove methods, each mapping a value to a fixed key or to a key built by filling a %s pattern
 * with an id. The accessors all funnel into the private helpers at the bottom, which open the
 * preferences through the application context held by NcPlatformSdk and write synchronously with
 * commit. Lists and maps are stored as JSON text, and the saved user list is a JSON object holding
 * one array per app id, upgraded from an older plain-array layout before each read or write. Only
 * the device tag, session and session secret accessors synchronize on the class.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences of SDK.
 */
class NcPreference {
    /**
     * Log tag for parse errors and the campaign-data debug lines; the user-list methods log under
     * their own method names instead.
     */
    private static final String TAG = "NcPreference";

    /**
     * Name of the single preferences file that every key below lives in, so removeAll wipes all of
     * them together.
     */
    private static final String PREFERENCE_NAME = "ncmop.preferences";

    private static final String KEY_USER_ID = "ncmop.user_id";

    private static final String KEY_LOGIN_TYPE = "ncmop.login_type";

    private static final String KEY_AUTH_PROVIDER_CODE = "ncmop.auth_provider_code";

    private static final String KEY_LOGIN_NAME = "ncmop.login_name";

    private static final String KEY_GAME_ACCOUNT_ID = "ncmop.game_account_id";

    private static final String KEY_GUEST_TOKEN = "ncmop.guest_token";

    private static final String KEY_DEVICE_UUID = "ncmop.device_uuid";

    private static final String KEY_SESSION = "ncmop.session";

    private static final String KEY_SESSION_SECRET = "ncmop.session_secret";

    private static final String KEY_DEVICE_TAG = "ncmop.device_tag";

    private static final String KEY_USER_NAME = "ncmop.user_name";

    private static final String KEY_FCM_DEVICE_TOKEN = "ncmop.fcm_device_token";

    private static final String KEY_SMS_RECEPTION_AGREEMENT_SENT_TO_SERVER = "ncmop.sms_reception_agreement_sent_to_server";

    private static final String KEY_TEMP_TRANSFER_ACCOUNT_AUTH_PROVIDER_CODE =
        "ncmop.temp_transfer_account_auth_provider_code";

    private static final String KEY_TEMP_TRANSFER_ACCOUNT_LOGIN_TYPE = "ncmop.temp_transfer_account_login_type";

    /**
     * Older key for the push token, read only so getFcmDeviceToken can move its value under the
     * FCM key.
     */
    private static final String KEY_GCM_DEVICE_TOKEN_LEGACY = "ncmop.gcm_device_token";

    private static final String KEY_INCOMPLETED_PAYMENT_ID = "ncmop.billing.incompleted_payment_id";

    /**
     * Pattern filled with a member id by String.format, giving one entry per member, e.g. id "42"
     * yields "ncmop.payment_id_42"; a null id yields the text "null" in the key.
     */
    private static String KEY_PAYMENT_ID = "ncmop.payment_id_%s";

    private static String KEY_PARENT_PAYMENT_ID = "ncmop.parent_payment_id_%s";

    private static final String KEY_COUNTRY_CODE = "ncmop.country_code";

    private static final String KEY_PUSH_AGREEMENTS = "ncmop.push_agreements";

    private static final String KEY_PUSH_BUTTON_ACTION_URL = "ncmop.push_button_action_url";

    private static final String KEY_PUSH_ACTIONABLE_BUTTONS = "ncmop.push_actionable_buttons";

    private static final String KEY_LOG_SEQ = "ncmop.log_seq";

    private static final String KEY_LANGUAGE_CODE = "ncmop.language_code";

    /**
     * Holds the stored logs as one JSON array string, read either raw by getLogs or parsed by
     * getLogList.
     */
    private static String KEY_STORED_LOGS = "ncmop.stored.logs";

    private static final String KEY_APP_VERSION = "ncmop.app_version";

    private static final String KEY_CURRENT_SDK_VERSION = "ncmop.current_sdk_version";

    /**
     * Holds a JSON object whose keys must parse as long values, because getSdkVersionHistory turns
     * each key back into a LongSparseArray index.
     */
    private static final String KEY_SDK_VERSION_HISTORY = "ncmop.sdk_version_history";

    private static final String KEY_IS_START_PURCHASE = "ncmop.billing.is_start_purchase";

    private static final String KEY_FCM_MESSAGES = "ncmop.fcm_messages";

    private static final String KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS = "ncmop.good_reviews_postponed_reviewers";

    private static final String KEY_ANDROID_EMULATOR_NAME = "ncmop.android_emulator_name";

    private static final String KEY_CPU_CLOCK_SPEED = "ncmop.cpu_clock_speed";

    private static final String KEY_MAP_DEVICE_ID = "ncmop.device_id";

    private static final String KEY_EXCEPT_CAMPAIGN_DATA = "ncmop.except_campaign_data";

    /**
     * Holds a JSON object mapping each app id to a JSON array of user objects; older data stored a
     * bare JSON array, which migrateUserList converts.
     */
    private static String KEY_USER_LIST = "ncmop.user_list";

    private static String KEY_SAMSUNG_PARENT_PAYMENT_ID = "ncmop.samsung_parent_payment_id_%s";

    private static final String KEY_GOOGLE_PLAY_ENABLED = "ncmop.google_play_enabled";

    private static String KEY_MAP_LOG_MAX_COUNT = "ncmop.map_log_max_count";
    private static String KEY_MAP_LOG_LIMIT_SIZE = "ncmop.map_log_limit_size";
    private static String KEY_MAP_LOG_OVERFLOW_POLICY = "ncmop.map_log_overflow_policy";

    private static final String KEY_GDPR_CONSENT_MODE = "ncmop.gdpr_consent_mode";

    private static final String KEY_NCSHIELD_DEVICE_TAG = "ncmop.ncshield_device_tag";

    private static String KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE = "ncmop.multinational_login_country_code";

    private static final String KEY_DEVICE_AUTH_DID = "ncmop.device_auth_device_did";

    /**
     * Per-id pattern; the device id, initialization vector and nonce keys all take the same id so
     * one id addresses one set of three entries.
     */
    private static final String KEY_DEVICE_AUTH_DEVICE_ID = "ncmop.device_auth_device_id_%s";

    private static final String KEY_DEVICE_AUTH_INITIALIZATION_VECTOR =
        "ncmop.device_auth_initialization_vector_%s";

    private static final String KEY_DEVICE_AUTH_NONCE = "ncmop.device_auth_nonce_%s";

    private static final String KEY_DEVICE_AUTH_START_REGISTER_INFO =
        "ncmop.device_auth_start_register_info";

    private static final String KEY_DEVICE_AUTH_START_AUTH_INFO = "ncmop.device_auth_start_auth_info";

    private static final String KEY_DEVICE_AUTH_START_DELETE_INFO = "ncmop.device_auth_start_delete_info";

    private static String KEY_MARKETING_INFO = "ncmop.marketing_info";

    static String getDeviceAuthDid() {
        return getString(KEY_DEVICE_AUTH_DID, null);
    }

    static void putDeviceAuthDid(String deviceAuthDid) {
        putString(KEY_DEVICE_AUTH_DID, deviceAuthDid);
    }

    /**
     * Clears the single device-auth DID entry; the argument does not enter the key.
     */
    static void removeDeviceAuthDid(String i) { remove(KEY_DEVICE_AUTH_DID); }

    /**
     * Returns null when nothing was stored for this id, since the key is built as the pattern with
     * the id substituted.
     */
    static String getDeviceAuthDeviceId(String i) {
        return getString(String.format(KEY_DEVICE_AUTH_DEVICE_ID, i), null);
    }

    static void putDeviceAuthDeviceId(String i, String deviceId) {
        putString(String.format(KEY_DEVICE_AUTH_DEVICE_ID, i), deviceId);
    }

    static void removeDeviceAuthDeviceId(String i) { remove(String.format(KEY_DEVICE_AUTH_DEVICE_ID, i)); }

    static String getDeviceAuthInitializationVector(String i) { return
            getString(String.format(KEY_DEVICE_AUTH_INITIALIZATION_VECTOR, i), null);
    }

    static void putDeviceAuthInitializationVector(String i, String initializationVector) {
        putString(String.format(KEY_DEVICE_AUTH_INITIALIZATION_VECTOR, i), initializationVector);
    }

    static void removeDeviceAuthInitializationVector(String i) {
        remove(String.format(KEY_DEVICE_AUTH_INITIALIZATION_VECTOR, i));
    }

    static String getDeviceAuthNonce(String i) {
        return getString(String.format(KEY_DEVICE_AUTH_NONCE, i), null);
    }

    static void putDeviceAuthNonce(String i, String nonce) {
        putString(String.format(KEY_DEVICE_AUTH_NONCE, i), nonce);
    }

    static void removeDeviceAuthNonce(String i) {
        remove(String.format(KEY_DEVICE_AUTH_NONCE, i));
    }

    static String getDeviceAuthStartRegisterInfo() {
        return getString(KEY_DEVICE_AUTH_START_REGISTER_INFO, null);
    }

    static void putDeviceAuthStartRegisterInfo(String startRegisterInfo) {
        putString(KEY_DEVICE_AUTH_START_REGISTER_INFO, startRegisterInfo);
    }

    static void removeDeviceAuthStartRegisterInfo() {
        remove(KEY_DEVICE_AUTH_START_REGISTER_INFO);
    }

    static String getDeviceAuthStartAuthInfo() {
        return getString(KEY_DEVICE_AUTH_START_AUTH_INFO, null);
    }

    static void putDeviceAuthStartAuthInfo(String startAuthInfo) {
        putString(KEY_DEVICE_AUTH_START_AUTH_INFO, startAuthInfo);
    }

    static void removeDeviceAuthStartAuthInfo() {
        remove(KEY_DEVICE_AUTH_START_AUTH_INFO);
    }

    static String getDeviceAuthStartDeleteInfo() {
        return getString(KEY_DEVICE_AUTH_START_DELETE_INFO, null);
    }

    static void putDeviceAuthStartDeleteInfo(String startDeleteInfo) {
        putString(KEY_DEVICE_AUTH_START_DELETE_INFO, startDeleteInfo);
    }

    static void removeDeviceAuthStartDeleteInfo() {
        remove(KEY_DEVICE_AUTH_START_DELETE_INFO);
    }

    /**
     * Returns null until putMultinationalLoginCountryCode has run; removeGlobalLoginCountryCode
     * below clears the same key.
     */
    static String getMultinationalLoginCountryCode() {
        return getString(KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE, null);
    }

    static void putMultinationalLoginCountryCode(String countryCode) {
        putString(KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE, countryCode);
    }

    /**
     * Removes the multinational login country code entry despite the different wording of the
     * method name.
     */
    static void removeGlobalLoginCountryCode() {
        remove(KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE);
    }

    static String getUserId() {
        return getString(KEY_USER_ID, null);
    }

    static void putUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    static void removeUserId() {
        remove(KEY_USER_ID);
    }

    static String getLoginName() {
        return getString(KEY_LOGIN_NAME, null);
    }

    static void putLoginName(String loginName) {
        putString(KEY_LOGIN_NAME, loginName);
    }

    static void removeLoginName() {
        remove(KEY_LOGIN_NAME);
    }

    static String getLoginType() {
        return getString(KEY_LOGIN_TYPE, null);
    }

    static void putLoginType(String loginType) {
        putString(KEY_LOGIN_TYPE, loginType);
    }

    static void removeLoginType() {
        remove(KEY_LOGIN_TYPE);
    }

    static String getAuthProviderCode() {
        return getString(KEY_AUTH_PROVIDER_CODE, null);
    }

    static String getGameAccountId() {
        return getString(KEY_GAME_ACCOUNT_ID, null);
    }

    /**
     * Chooses which stored id identifies the player by comparing the environment's id type with
     * "user_id": a match returns getUserId, and any other value, including null, returns
     * getGameAccountId.
     */
    static String getIdByIdType() {
        if (TextUtils.equals("user_id", NcEnvironment.get().getIdType())) {
            return getUserId();
        } else {
            return getGameAccountId();
        }
    }

    static void putGameAccountId(String gameAccountId) {
        putString(KEY_GAME_ACCOUNT_ID, gameAccountId);
    }

    static void removeGameAccountId() {
        remove(KEY_GAME_ACCOUNT_ID);
    }

    static String getGuestToken() {
        return getString(KEY_GUEST_TOKEN, null);
    }

    static void putGuestToken(String guestToken) {
        putString(KEY_GUEST_TOKEN, guestToken);
    }

    /**
     * Returns the commit result, so false means the removal was not written to storage.
     */
    static boolean removeGuestToken() {
        return remove(KEY_GUEST_TOKEN);
    }

    static String getDeviceId() {
        return getString(KEY_DEVICE_UUID, null);
    }

    static void putDeviceId(String deviceId) {
        putString(KEY_DEVICE_UUID, deviceId);
    }

    /**
     * Synchronized on the NcPreference class, so it serializes with the other synchronized device
     * tag, session and session secret calls, though not with unsynchronized accessors that touch
     * other keys.
     */
    static synchronized String getDeviceTag() {
        return getString(KEY_DEVICE_TAG, null);
    }

    static synchronized void putDeviceTag(String deviceTag) {
        putString(KEY_DEVICE_TAG, deviceTag);
    }

    static synchronized void removeDeviceTag() {
        remove(KEY_DEVICE_TAG);
    }

    /**
     * Public and synchronized so a read cannot interleave with putSession or removeSession on
     * another thread through these methods.
     */
    public static synchronized String getSession() {
        return getString(KEY_SESSION, null);
    }

    public static synchronized void putSession(String session) {
        putString(KEY_SESSION, session);
    }

    static synchronized void removeSession() {
        remove(KEY_SESSION);
    }

    static synchronized String getSessionSecret() {
        return getString(KEY_SESSION_SECRET, null);
    }

    public static synchronized void putSessionSecret(String sessionSecret) {
        putString(KEY_SESSION_SECRET, sessionSecret);
    }

    static synchronized void removeSessionSecret() {
        remove(KEY_SESSION_SECRET);
    }

    static String getUserName() {
        return getString(KEY_USER_NAME, null);
    }

    static void putUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    static void removeUserName() {
        remove(KEY_USER_NAME);
    }

    static String getTempTransferAccountLoginType() {
        return getString(KEY_TEMP_TRANSFER_ACCOUNT_LOGIN_TYPE, null);
    }

    static void putTempTransferAccountLoginType(String temporaryTransferAccountLoginType) {
        putString(KEY_TEMP_TRANSFER_ACCOUNT_LOGIN_TYPE, temporaryTransferAccountLoginType);
    }

    /**
     * Appends the id to a JSON array of pending payment ids unless it is already present, so the
     * list never holds duplicates; the result is the commit outcome and is written even when
     * nothing changed.
     */
    static boolean putIncompletedPaymentId(String paymentId) {
        return addStringToArrayList(KEY_INCOMPLETED_PAYMENT_ID, paymentId);
    }

    /**
     * Drops the first matching id from the pending list and rewrites it; an absent id still causes
     * a rewrite of the unchanged list.
     */
    static boolean removeIncompletedPaymentId(String paymentId) {
        return removeStringFromArrayList(KEY_INCOMPLETED_PAYMENT_ID, paymentId);
    }

    static boolean removeAllIncompletedPaymentIds() {
        return remove(KEY_INCOMPLETED_PAYMENT_ID);
    }

    static ArrayList<String> getIncompletedPaymentIdList() {
        return getStringArrayList(KEY_INCOMPLETED_PAYMENT_ID);
    }

    /**
     * Shares its key pattern with putParentPaymentId, so the id passed here must be the same
     * member id used when storing.
     */
    static String getParentPaymentId(String userId) {
        return getString(String.format(KEY_PARENT_PAYMENT_ID, userId), null);
    }

    static void putParentPaymentId(String memberId, String parentPaymentId) {
        putString(String.format(KEY_PARENT_PAYMENT_ID, memberId), parentPaymentId);
    }

    static void removeParentPaymentId(String memberId) {
        remove(String.format(KEY_PARENT_PAYMENT_ID, memberId));
    }

    static String getPaymentId(String memberId) {
        return getString(String.format(KEY_PAYMENT_ID, memberId), null);
    }

    static void putPaymentId(String memberId, String paymentId) {
        putString(String.format(KEY_PAYMENT_ID, memberId), paymentId);
    }

    static void removePaymentId(String memberId) {
        remove(String.format(KEY_PAYMENT_ID, memberId));
    }

    static String getCountryCode() {
        return getString(KEY_COUNTRY_CODE, null);
    }

    static void putCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    static String getPushAgreements() {
        return getString(KEY_PUSH_AGREEMENTS, null);
    }

    static void putPushAgreements(String pushAgreementsJson) {
        putString(KEY_PUSH_AGREEMENTS, pushAgreementsJson);
    }

    static String getPushButtonActionUrl() {
        return getString(KEY_PUSH_BUTTON_ACTION_URL, null);
    }

    static void putPushButtonActionUrl(String actionUrl) {
        putString(KEY_PUSH_BUTTON_ACTION_URL, actionUrl);
    }

    static String getPushActionableButtons() {
        return getString(KEY_PUSH_ACTIONABLE_BUTTONS, null);
    }

    static void putPushActionableButtons(String actionableButtonsJson) {
        putString(KEY_PUSH_ACTIONABLE_BUTTONS, actionableButtonsJson);
    }

    /**
     * Parses the stored log array; a missing or empty value gives an empty list, and elements that
     * are not JSON objects come back as null entries.
     */
    static ArrayList<JSONObject> getLogList() {
        return getJSONObjectArrayList(KEY_STORED_LOGS);
    }

    static void putLogList(List<JSONObject> logs) {
        putJSONObjectArrayList(KEY_STORED_LOGS, logs);
    }

    /**
     * Returns the raw JSON array text, or an empty string when no logs are stored.
     */
    static String getLogs() {
        return getString(KEY_STORED_LOGS, "");
    }

    /**
     * Reads the list, appends the object if contains reports it absent, and always writes the list
     * back, returning the commit result.
     */
    private static boolean addJSONObjectToArrayList(String key, JSONObject jsonObject) {
        ArrayList<JSONObject> jsonObjects = getJSONObjectArrayList(key);
        if (jsonObjects != null && !jsonObjects.contains(jsonObject)) {
            jsonObjects.add(jsonObject);
        }
        return putJSONObjectArrayList(key, jsonObjects);
    }

    static void removeAllLogs() {
        remove(KEY_STORED_LOGS);
    }

    /**
     * Defaults to 1, so the first sequence number handed out before any putLogSeq call is 1.
     */
    static long getLogSeq() {
        return getLong(KEY_LOG_SEQ, 1);
    }

    static void putLogSeq(long seq) {
        putLong(KEY_LOG_SEQ, seq);
    }

    static String getLanguageCode() {
        return getString(KEY_LANGUAGE_CODE, null);
    }

    static void putLanguageCode(String languageCode) {
        putString(KEY_LANGUAGE_CODE, languageCode);
    }

    static String getAppVersion() {
        return getString(KEY_APP_VERSION, null);
    }

    static void putAppVersion(String appVersion) {
        putString(KEY_APP_VERSION, appVersion);
    }

    static String getCurrentSdkVersion() {
        return getString(KEY_CURRENT_SDK_VERSION, null);
    }

    static void putCurrentSdkVersion(String sdkVersion) {
        putString(KEY_CURRENT_SDK_VERSION, sdkVersion);
    }

    /**
     * Rebuilds the version history from JSON: missing, empty or unparsable text leaves an empty
     * map, so the result is never null and is empty in those cases.
     */
    static LongSparseArray<String> getSdkVersionHistory() {
        Map<String, Object> map = new HashMap<>();
        try {
            String jsonString = getString(KEY_SDK_VERSION_HISTORY, "");
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                map = JsonUtils.jsonToMap(jsonObject);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }

        LongSparseArray<String> sdkVersionHistory = new LongSparseArray<>();

        // A key that does not parse as a long, or a value that is not a String, throws and ends
        // the loop; entries already put remain, and since the map is a HashMap which ones those
        // are depends on its iteration order.
        try {
            for (String key : map.keySet()) {
                sdkVersionHistory.put(Long.parseLong(key), (String) map.get(key));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }

        return sdkVersionHistory;
    }

    /**
     * Stores the history as JSON text, and getSdkVersionHistory expects every key of that JSON to
     * parse back into a long.
     */
    static void putSdkVersionHistory(LongSparseArray<String> sdkVersionHistory) {
        JSONObject jsonObject = JsonUtils.longSparseArrayToJson(sdkVersionHistory);
        putString(KEY_SDK_VERSION_HISTORY, jsonObject.toString());
    }

    /**
     * Stores the map as JSON text; getMarketingInfo returns that text unparsed, or an empty string
     * when nothing is stored.
     */
    static void putMarketingInfo(Map<String, String> marketingInfo) {
        JSONObject jsonObject = JsonUtils.mapToJson(marketingInfo);
        putString(KEY_MARKETING_INFO, jsonObject.toString());
    }

    static String getMarketingInfo() {
        return getString(KEY_MARKETING_INFO, "");
    }

    static void removeMarketingInfo() {
        remove(KEY_MARKETING_INFO);
    }

    /**
     * Saved as a boolean, so any reader must use getBoolean; SharedPreferences throws
     * ClassCastException when a key is read as a different type.
     */
    static void putSmsAgreementSentToServer(boolean isDone) {
        putBoolean(KEY_SMS_RECEPTION_AGREEMENT_SENT_TO_SERVER, isDone);
    }

    static void putFcmDeviceToken(String token) {
        putString(KEY_FCM_DEVICE_TOKEN, token);
    }

    static void removeFcmDeviceToken() {
        remove(KEY_FCM_DEVICE_TOKEN);
    }

    /**
     * Migrates the legacy token first: a non-empty legacy value overwrites the FCM key and the
     * legacy key is then removed, so later calls skip this step and return the FCM value or null.
     */
    static String getFcmDeviceToken() {
        String gcmToken = getString(KEY_GCM_DEVICE_TOKEN_LEGACY, null);
        if (!TextUtils.isEmpty(gcmToken)) {
            // The copy is committed before the legacy key is removed, so the token is stored under
            // one of the two keys at every point of the move.
            putFcmDeviceToken(gcmToken);
            remove(KEY_GCM_DEVICE_TOKEN_LEGACY);
        }
        return getString(KEY_FCM_DEVICE_TOKEN, null);
    }

    /**
     * Inserts at index 0 so the list is ordered newest first, e.g. ["b","a"] plus "c" becomes
     * ["c","b","a"]; a message already present is neither added again nor moved.
     */
    static void putFcmMessage(String fcmMessage) {
        addStringToArrayList(KEY_FCM_MESSAGES, fcmMessage, 0);
    }

    static ArrayList<String> getFcmMessages() {
        return getStringArrayList(KEY_FCM_MESSAGES);
    }

    static void removeFcmMessages() {
        remove(KEY_FCM_MESSAGES);
    }

    /**
     * Returns an empty list when nothing is stored, never null, because getStringArrayList always
     * builds a fresh list.
     */
    static List<String> getGoodReviewsPostponedReviewerList() {
        return getStringArrayList(KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS);
    }

    static void putGoodReviewsPostponedReviewers(String memIdno) {
        addStringToArrayList(KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS, memIdno);
    }

    static void removeGoodReviewsPostponedReviewers(String memIdno) {
        removeStringFromArrayList(KEY_GOOD_REVIEWS_POSTPONED_REVIEWERS, memIdno);
    }

    static String getAndroidEmulatorName() {
        return getString(KEY_ANDROID_EMULATOR_NAME, null);
    }

    static void putAndroidEmulatorName(String androidEmulatorName) {
        putString(KEY_ANDROID_EMULATOR_NAME, androidEmulatorName);
    }

    /**
     * Defaults to an empty string rather than null, unlike most getters here, so callers should
     * test for emptiness.
     */
    static String getCpuClockSpeed() {
        return getString(KEY_CPU_CLOCK_SPEED, "");
    }

    static void putCpuClockSpeed(String clockSpeed) {
        putString(KEY_CPU_CLOCK_SPEED, clockSpeed);
    }

    static void putMapDeviceId(String deviceId) {
        putString(KEY_MAP_DEVICE_ID, deviceId);
    }

    static String getMapDeviceId() {
        return getString(KEY_MAP_DEVICE_ID, null);
    }

    /**
     * Runs the migration before reading so the stored value is in the per-app object form, then
     * returns only the current app's users; other apps' entries are left untouched.
     */
    static ArrayList<JSONObject> getUserList() {
        String appId = NcPlatformSdk.getAppIdInternal();

        migrateUserList(appId);

        String userList = getString(KEY_USER_LIST, "");
        ArrayList<JSONObject> list = new ArrayList<>();

        // Any JSONException, such as unparsable stored text, is logged and yields an empty list;
        // array elements that are not objects are added as null.
        try {
            NcJSONObject ncJSONObject = new NcJSONObject(userList);
            JSONArray userListArr = ncJSONObject.optJSONArray(appId);
            if (userListArr != null && userListArr.length() > 0) {
                int userCount = userListArr.length();
                for (int i = 0; i < userCount; i++) {
                    list.add(userListArr.optJSONObject(i));
                }
            }
        } catch (JSONException e) {
            LogUtils.e("getUserList", "JSONException : ", e);
        }

        return list;
    }

    /**
     * Replaces only the current app's array inside the stored object and keeps other apps' arrays,
     * creating the object when nothing is stored yet.
     */
    static void putUserList(List<JSONObject> userList) {
        String appId = NcPlatformSdk.getAppIdInternal();
        migrateUserList(appId);

        String userListJson = getString(KEY_USER_LIST, "");

        try {
            NcJSONObject userListObj;

            if (TextUtils.isEmpty(userListJson)) {
                userListObj = new NcJSONObject();
            } else {
                userListObj = new NcJSONObject(userListJson);
            }

            if (userListObj.has(appId)) {
                userListObj.remove(appId);
            }
            userListObj.put(appId, new JSONArray(userList));
            putString(KEY_USER_LIST, userListObj.toString());
        } catch (JSONException e) {
            LogUtils.e("putUserList", "JSONException : ", e);
        }
    }

    /**
     * Removes only the first entry whose user_id equals the given id, then rewrites the list; an
     * empty id returns before any write, while an id with no match still rewrites the list
     * unchanged.
     */
    static void removeUser(String userId) {
        List<JSONObject> userList = getUserList();

        if (userList == null || TextUtils.isEmpty(userId)) {
            return;
        }

        for (int i = 0; i < userList.size(); i++) {
            JSONObject user = userList.get(i);
            if (TextUtils.equals(userId, user.optString("user_id"))) {
                userList.remove(i);
                break;
            }
        }

        putUserList(userList);
    }

    /**
     * A user counts as a guest when either login_type or auth_provider_code equals "guest"; only
     * the first such entry is removed before the list is rewritten.
     */
    static void removeGuestUser() {
        List<JSONObject> userList = getUserList();

        if (userList == null) {
            return;
        }

        for (int i = 0; i < userList.size(); i++) {
            JSONObject user = userList.get(i);
            if (TextUtils.equals("guest", user.optString("login_type")) || TextUtils.equals("guest",
                user.optString("auth_provider_code"))) {
                userList.remove(i);
                break;
            }
        }

        putUserList(userList);
    }

    /**
     * Returns the first stored user object whose user_id matches, or null when the list is empty
     * or has no match; the object is a fresh parse, so edits to it are not saved unless written
     * back with putUserList.
     */
    static JSONObject getUser(String userId) {
        JSONObject user = null;
        List<JSONObject> userList = getUserList();
        if (userList == null || userList.size() < 1) {
            return user;
        }

        for (JSONObject jsonObject : userList) {
            if (TextUtils.equals(userId, jsonObject.optString("user_id"))) {
                user = jsonObject;
                break;
            }
        }

        return user;
    }

    /**
     * Sets memo on every entry whose user_id matches, not just the first, then rewrites the list;
     * with a null memo putOpt does nothing, so an existing memo stays.
     */
    static void updateUserMemo(String userId, String memo) {
        List<JSONObject> userList = getUserList();
        if (userList == null) {
            return;
        }

        for (int i = 0; i < userList.size(); i++) {
            JSONObject user = userList.get(i);
            if (TextUtils.equals(userId, user.optString("user_id"))) {
                try {
                    userList.get(i).putOpt("memo", memo);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSON Exception : user memo");
                }
            }
        }

        putUserList(userList);
    }

    /**
     * Overwrites the whole stored campaign map with the given map serialized as JSON.
     */
    static void putAllExceptCampaignData(Map<String, Object> exceptCampaignData) {
        JSONObject jsonObject = JsonUtils.mapToJson(exceptCampaignData);
        putString(KEY_EXCEPT_CAMPAIGN_DATA, jsonObject.toString());
    }

    /**
     * Records a popup id with its priority and expiry joined by a semicolon, e.g. id "p1",
     * priority 3, expire 5000 stores "3;5000" under "p1"; an empty or null id is ignored and an
     * existing id is overwritten.
     */
    static void putExceptCampaignData(String popup_id, int popup_priority, long expire) {
        if (TextUtils.isEmpty(popup_id))
            return;

        Map<String, Object> exceptCampaignData = getExceptCampaignData();
        exceptCampaignData.put(popup_id, popup_priority + ";" + expire);
        NcPreference.putAllExceptCampaignData(exceptCampaignData);
    }

    /**
     * Always returns a new mutable HashMap: empty when nothing is stored or the text fails to
     * parse, which is why the put and remove methods can edit it directly.
     */
    static Map<String, Object> getExceptCampaignData() {
        Map<String, Object> map = new HashMap<>();
        try {
            String jsonString = getString(KEY_EXCEPT_CAMPAIGN_DATA, "");

            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                map = JsonUtils.jsonToMap(jsonObject);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }

        return map;
    }

    /**
     * Rewrites the map even when the id is absent; the two debug logs show the map before and
     * after the removal.
     */
    static void removeExceptCampaignData(String popup_id) {
        Map<String, Object> exceptCampaignData = getExceptCampaignData();

        LogUtils.d(TAG, "removeExceptCampaignData-before: " + exceptCampaignData.toString());
        exceptCampaignData.remove(popup_id);
        NcPreference.putAllExceptCampaignData(exceptCampaignData);
        LogUtils.d(TAG, "removeExceptCampaignData-removed: " + exceptCampaignData);
    }

    /**
     * Detects the old layout by trying to parse the stored text as a JSON object: success means it
     * is already migrated and nothing changes, while failure re-reads the text as a JSON array and
     * stores it as the value under the current app id.
     */
    private static void migrateUserList(String appId) {
        String userList = getString(KEY_USER_LIST, "");
        if (TextUtils.isEmpty(userList)) {
            return;
        }
        try {
            new NcJSONObject(userList);
        } catch (JSONException e) {
            LogUtils.e("migrateUserList", "JSONException : ", e);
            // Non-object elements of the old array become null entries here and are written into
            // the new array as such.
            ArrayList<JSONObject> oldList = getJSONObjectArrayList(KEY_USER_LIST);
            NcJSONObject ncJSONObject = new NcJSONObject();
            ncJSONObject.put(appId, new JSONArray(oldList));
            putString(KEY_USER_LIST, ncJSONObject.toString());
        }
    }

    /**
     * Same member id convention as getParentPaymentId, but under its own key pattern so the two
     * never collide.
     */
    static String getSamsungParentPaymentId(String userId) {
        return getString(String.format(KEY_SAMSUNG_PARENT_PAYMENT_ID, userId), null);
    }

    static void putSamsungParentPaymentId(String memberId, String parentPaymentId) {
        putString(String.format(KEY_SAMSUNG_PARENT_PAYMENT_ID, memberId), parentPaymentId);
    }

    static void removeSamsungParentPaymentId(String memberId) {
        remove(String.format(KEY_SAMSUNG_PARENT_PAYMENT_ID, memberId));
    }

    /**
     * Stored as the string "1" or "0" instead of a boolean.
     */
    static void putGooglePlayEnabled(boolean isGooglePlayEnabled) {
        putString(KEY_GOOGLE_PLAY_ENABLED, isGooglePlayEnabled ? "1" : "0");
    }

    /**
     * True only when the stored text is exactly "1"; a missing key or any other value yields
     * false.
     */
    static Boolean getGooglePlayEnabled() {
        String isGooglePlayEnabled = getString(KEY_GOOGLE_PLAY_ENABLED, null);
        if (isGooglePlayEnabled == null || !"1".equals(isGooglePlayEnabled)) {
            return false;
        }
        return true;
    }

    /**
     * Defaults to 100 when unset; the limit size below also defaults to 100 and the overflow
     * policy to 0.
     */
    static int getMapLogMaxCount() {
        return getInt(KEY_MAP_LOG_MAX_COUNT, 100);
    }

    static void putMapLogMaxCount(int maxCount) {
        putInt(KEY_MAP_LOG_MAX_COUNT, maxCount);
    }

    static int getMapLogLimitSize() {
        return getInt(KEY_MAP_LOG_LIMIT_SIZE, 100);
    }

    static void putMapLogLimitSize(int limitSize) {
        putInt(KEY_MAP_LOG_LIMIT_SIZE, limitSize);
    }

    static void putMapLogOverflowPolicy(int overflowPolicy) {
        putInt(KEY_MAP_LOG_OVERFLOW_POLICY, overflowPolicy);
    }

    static int getMapLogOverflowPolicy() {
        return getInt(KEY_MAP_LOG_OVERFLOW_POLICY, 0);
    }

    /**
     * Defaults to 2 when no mode has been saved or after removeGdprConsentMode clears it.
     */
    static int getGdprConsentMode() {
        return getInt(KEY_GDPR_CONSENT_MODE, 2);
    }

    static void putGdprConsentMode(int status) {
        putInt(KEY_GDPR_CONSENT_MODE, status);
    }

    static void removeGdprConsentMode() {
        remove(KEY_GDPR_CONSENT_MODE);
    }

    static void putNcShieldDeviceTag(String deviceTag) {
        putString(KEY_NCSHIELD_DEVICE_TAG, deviceTag);
    }

    static void removeNcShieldDeviceTag() {
        remove(KEY_NCSHIELD_DEVICE_TAG);
    }

    /**
     * Defaults to an empty string, not null, when no tag is stored.
     */
    static String getNcShieldDeviceTag() {
        return getString(KEY_NCSHIELD_DEVICE_TAG, "");
    }

    /**
     * Uses a literal key rather than a constant, so getScvDeviceId must spell it identically.
     */
    static void putScvDeviceId(String deviceId) {
        putString("ncmop.scv_device_id", deviceId);
    }

    static String getScvDeviceId() {
        return getString("ncmop.scv_device_id", null);
    }

    /**
     * Looks up the preferences through the application context on every call, so each accessor
     * depends on NcPlatformSdk having a context available; MODE_PRIVATE limits the file to this
     * app.
     */
    private static SharedPreferences get() {
        return NcPlatformSdk.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
            Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in this preferences file, covering session, user list, device ids and
     * payment entries alike.
     */
    private static boolean clear() {
        SharedPreferences.Editor editor = get().edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Uses commit, which writes synchronously and returns whether the write succeeded, so callers
     * see the result and later reads observe the value.
     */
    private static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = get().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    private static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    private static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = get().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Serializes the list as one JSON array string, the same form getJSONObjectArrayList parses
     * back.
     */
    private static boolean putJSONObjectArrayList(String key, List<JSONObject> value) {
        return putString(key, new JSONArray(value).toString());
    }

    private static boolean putStringArrayList(String key, ArrayList<String> value) {
        return putString(key, new JSONArray(value).toString());
    }

    private static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = get().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    private static String getString(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return get().getBoolean(key, defaultValue);
    }

    private static int getInt(String key, int defaultValue) {
        return get().getInt(key, defaultValue);
    }

    private static long getLong(String key, long defaultValue) {
        return get().getLong(key, defaultValue);
    }

    /**
     * Never returns null: a missing or empty value gives an empty list, and a parse failure is
     * logged and also leaves the list empty because it happens before the loop.
     */
    private static ArrayList<JSONObject> getJSONObjectArrayList(String key) {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        try {
            String value = getString(key, "");
            JSONArray jsonArray;
            if (TextUtils.isEmpty(value)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(value);
            }
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                arrayList.add(jsonArray.optJSONObject(i));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return arrayList;
    }

    /**
     * optString turns each element into text, so non-string elements come back as their string
     * form; missing or unparsable data yields an empty list.
     */
    private static ArrayList<String> getStringArrayList(String key) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            String value = getString(key, "");
            JSONArray jsonArray;
            if (TextUtils.isEmpty(value)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(value);
            }
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                arrayList.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return arrayList;
    }

    /**
     * The null check cannot fail because getStringArrayList always returns a list; duplicates are
     * skipped but the list is written back anyway.
     */
    private static boolean addStringToArrayList(String key, String value) {
        ArrayList<String> arrayList = getStringArrayList(key);
        if (arrayList != null && !arrayList.contains(value)) {
            arrayList.add(value);
        }
        return putStringArrayList(key, arrayList);
    }

    /**
     * The index must be between 0 and the current size, otherwise ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    private static boolean addStringToArrayList(String key, String value, int index) {
        ArrayList<String> arrayList = getStringArrayList(key);
        if (arrayList != null && !arrayList.contains(value)) {
            arrayList.add(index, value);
        }
        return putStringArrayList(key, arrayList);
    }

    /**
     * An index at or beyond the list size is ignored and the unchanged list is rewritten.
     */
    private static boolean removeFromArrayList(String key, int index) {
        ArrayList<String> arrayList = getStringArrayList(key);
        if (arrayList != null && arrayList.size() > index) {
            arrayList.remove(index);
        }
        return putStringArrayList(key, arrayList);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal element, which suffices for lists built
     * by addStringToArrayList since it never stores duplicates.
     */
    private static boolean removeStringFromArrayList(String key, String value) {
        ArrayList<String> arrayList = getStringArrayList(key);
        if (arrayList != null && arrayList.contains(value)) {
            arrayList.remove(value);
        }
        return putStringArrayList(key, arrayList);
    }

    /**
     * Returns the commit result; removing a key that does not exist still commits and leaves the
     * file unchanged.
     */
    private static boolean remove(String key) {
        SharedPreferences.Editor editor = get().edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Wipes the whole preferences file through clear, including the session, user list and device
     * ids.
     */
    static boolean removeAll() {
        return clear();
    }
}
