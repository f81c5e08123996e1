/*
 * Fetches remote configuration and maintenance status for the SDK, decrypts them, and applies the
 * results. Every flow first calls getPolicyKey, which gets an RSA-encrypted symmetric key from the
 * server and decrypts it with the embedded private key. The next request then returns a Base64 AES
 * payload that getDecryptData opens with that key. Configuration payloads go through
 * processConfigurationData, which writes endpoints and flags into the shared NcEnvironment and
 * ScvManager singletons before answering the caller. Maintenance payloads are either returned as
 * JSON or turned into a non-cancelable dialog. Because the key must arrive before any payload can
 * be read, each flow nests its steps inside callbacks.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ConfigRequest;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state of its own: each flow holds its symmetric key, callback and metaData
 * in closures, so overlapping calls share only the singletons that the applied configuration
 * updates.
 */
class ConfigManager extends BaseManager {

    static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * Names the effective data type inside the wrapper result that loadConfiguration delivers. It
     * holds the same text as KEY_EFFECTIVE_DATA_TYPE, but that constant is used for reading the
     * decrypted config instead.
     */
    private static final String RESULT_KEY_EFFECTIVE_DATA_TYPE = "effective_data_type";
    /**
     * Used both to read the custom-data object out of the decrypted config and to name it in the
     * wrapper result, so the two stay identical.
     */
    private static final String RESULT_KEY_CUSTOM_DATA = "custom_data";
    /**
     * Carries the decrypted symmetric key from getPolicyKey's success result to the callbacks that
     * chain the next request. Both the writer and the readers must use this constant.
     */
    private static final String CALLBACK_SYMMETRIC_KEY = "symmetricKey";
    /**
     * Three custom-data flags are compared against this value after trimming and lower-casing.
     * Only the incoming text is lower-cased, so this constant must stay lower-case to ever match.
     */
    private static final String ENABLE_LOG_HIDDEN_KEY = "eoqkrskfk1!";
    /**
     * 버전 정보 존재 하지 않음.
     */
    private static final int ERR_NOT_EXISTED_VERSION = 13001;

    private static final String KEY_EFFECTIVE_DATA_TYPE = "effective_data_type";

    /**
     * Stays null until the first call to get() creates it.
     */
    private static ConfigManager mInstance;

    /**
     * Returns the shared instance, creating it on the first call. The second null check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static ConfigManager get() {
        if (mInstance == null) {
            synchronized (ConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private ConfigManager() {
    }

    /**
     * Decrypts with AES in CBC mode and PKCS5 padding, using the same key bytes both as the AES
     * key and as the IV. CBC needs a 16-byte IV, so any key of another length makes init throw. A
     * wrong key or corrupted data usually fails in doFinal with a padding exception. Every such
     * exception propagates to the caller.
     */
    private byte[] decryptAES(byte[] enc, byte[] secretKey) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(secretKey));
        return c.doFinal(enc);
    }

    /**
     * Decrypts an RSA PKCS1-padded block with a private key given as PKCS#8 DER bytes. Bad key
     * bytes throw from generatePrivate; ciphertext that does not match the key throws from
     * doFinal. getPolicyKey uses this to recover the symmetric key.
     */
    byte[] decryptRSA(byte[] data, byte[] privateKey) throws Exception {
        Cipher c = Cipher.getInstance("RSA/None/PKCS1Padding");
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        c.init(Cipher.DECRYPT_MODE, key);
        return c.doFinal(data);
    }

    /**
     * Base64-decodes the server payload with NO_WRAP, AES-decrypts it with the bytes of
     * symmetricKey (platform default charset), and returns the plaintext as a string, which
     * callers parse as JSON. Malformed Base64 throws IllegalArgumentException; callers catch that,
     * together with cipher failures, as DECRYPTION_FAIL.
     */
    String getDecryptData(String encryptedData, String symmetricKey) throws Exception {
        byte[] decryptData = decryptAES(Base64.decode(encryptedData, Base64.NO_WRAP), symmetricKey.getBytes());
        if (decryptData == null) {
            return null;
        }
        return new String(decryptData);
    }

    /**
     * Numeric config-type code used by the older request overloads. The store checks run in a
     * fixed order, so if both store flags were set, the first check would win and return 5. With
     * neither set the code is 2.
     */
    @Deprecated
    final int getAppConfigType() {
        if (NcEnvironment.get().isUsingStoreTypeSamsung()) {
            return 5;
        } else if (NcEnvironment.get().isUsingStoreTypeOnestore()) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Resolves the config type sent with every request: an explicit non-empty value passes through
     * unchanged, while null or "" is derived from the environment's store flags. For example, null
     * with neither flag set gives "ANDROID". Resolving an already-resolved value returns it
     * unchanged, so callers may apply this more than once.
     */
    final String getAppConfigType(String appConfigType) {
        if (TextUtils.isEmpty(appConfigType)) {
            if (NcEnvironment.get().isUsingStoreTypeSamsung()) {
                return "SAMSUNG";
            } else if (NcEnvironment.get().isUsingStoreTypeOnestore()) {
                return "ONESTORE";
            } else {
                return "ANDROID";
            }
        } else {
            return appConfigType;
        }
    }

    /**
     * Copies the "ncmobile_custom_data" section of a decrypted config into NcEnvironment, one key
     * at a time. Some keys are applied only when present, so earlier values survive. Others are
     * always written, falling back to a default when missing. A few URL keys fill a value only
     * when none is set yet. Call it after processConfigurationData has applied the top-level
     * values, because those take precedence.
     */
    private void applyMobileCustomData(JSONObject dataObject) throws JSONException {
        JSONObject ncmobileCustomData = dataObject.optJSONObject("ncmobile_custom_data");
        // If the section is missing entirely, nothing is touched and every environment value keeps
        // whatever it held before.
        if (ncmobileCustomData != null) {
            // An absent or empty enable_log switches internal logging off. A value turns it on
            // only when, after trimming and lower-casing, it equals ENABLE_LOG_HIDDEN_KEY; any
            // other value also turns it off.
            String enableLog = ncmobileCustomData.optString("enable_log");
            if (!TextUtils.isEmpty(enableLog)) {
                boolean isEnableLog = enableLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY);
                NcEnvironment.get().setInternalEnableLog(isEnableLog);
            } else {
                NcEnvironment.get().setInternalEnableLog(false);
            }

            // The logic is inverted here: a value that matches ENABLE_LOG_HIDDEN_KEY disables map
            // logging, while an absent value or any other value leaves it enabled. The private
            // custom log below follows the same rule.
            String useMapLog = ncmobileCustomData.optString("use_map_log");
            if (!TextUtils.isEmpty(useMapLog)) {
                boolean isUseMapLog = useMapLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY);
                NcEnvironment.get().setEnableMapLog(!isUseMapLog);
            } else {
                NcEnvironment.get().setEnableMapLog(true);
            }

            String usePrivateCustomLog = ncmobileCustomData.optString("use_private_custom_log");
            if (!TextUtils.isEmpty(usePrivateCustomLog)) {
                boolean isUsePrivateCustomLog = usePrivateCustomLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY);
                NcEnvironment.get().setEnableSdkMapCustomLog(!isUsePrivateCustomLog);
            } else {
                NcEnvironment.get().setEnableSdkMapCustomLog(true);
            }

            // optInt returns 0 for a missing or non-numeric value, so absent keys fall below
            // DEFAULT_MIN_TIMEOUT and get the default. Only values at or above the minimum are
            // accepted, and a lower value is replaced rather than clamped to the minimum.
            int apiGateTimeOut = ncmobileCustomData.optInt("api_gate_timeout");
            if (apiGateTimeOut >= NcEnvironment.DEFAULT_MIN_TIMEOUT) {
                NcEnvironment.get().setApiGateTimeout(ncmobileCustomData.optInt("api_gate_timeout"));
            } else {
                NcEnvironment.get().setApiGateTimeout(NcEnvironment.DEFAULT_API_GATE_TIMEOUT);
            }

            int apiGateMapLogTimeOut = ncmobileCustomData.optInt("api_gate_map_log_timeout");
            if (apiGateMapLogTimeOut >= NcEnvironment.DEFAULT_MIN_TIMEOUT) {
                NcEnvironment.get().setApiGateMapLogTimeout(ncmobileCustomData.optInt("api_gate_map_log_timeout"));
            } else {
                NcEnvironment.get().setApiGateMapLogTimeout(NcEnvironment.DEFAULT_API_GATE_MAP_LOG_TIMEOUT);
            }

            // Applied only when non-empty; otherwise the previously configured refund URL is kept.
            String refundContactUrl = ncmobileCustomData.optString("refund_contact_url");
            if (!TextUtils.isEmpty(refundContactUrl)) {
                NcEnvironment.get().setRefundContactUrl(refundContactUrl);
            }

            // Only "true" or "false", in any letter case, changes the SSO flag. Any other text
            // leaves the existing setting unchanged.
            String refundContactUrlSsoEnabled = ncmobileCustomData.optString("refund_contact_url_sso_enabled");
            if (!TextUtils.isEmpty(refundContactUrlSsoEnabled)) {
                if (refundContactUrlSsoEnabled.equalsIgnoreCase("false")) {
                    NcEnvironment.get().setRefundContactUrlSsoEnabled(false);
                } else if (refundContactUrlSsoEnabled.equalsIgnoreCase("true")) {
                    NcEnvironment.get().setRefundContactUrlSsoEnabled(true);
                }
            }

            // A pg_id of 0 is treated as absent, which is also what optInt returns for a missing
            // or non-numeric value. So a real id of 0 can never be set here.
            int pgid = ncmobileCustomData.optInt("pg_id");
            if (pgid != 0) {
                NcEnvironment.get().setPgId(pgid);
            }

            String storeAppUrl = ncmobileCustomData.optString("store_app_url");
            if (!TextUtils.isEmpty(storeAppUrl)) {
                NcEnvironment.get().setStoreAppUrl(storeAppUrl);
            }

            String storeWebUrl = ncmobileCustomData.optString("store_web_url");
            if (!TextUtils.isEmpty(storeWebUrl)) {
                NcEnvironment.get().setStoreWebUrl(storeWebUrl);
            }

            // Written only when the environment has no value yet. processConfigurationData has
            // already applied the top-level thirdparty_auth_web_url, so a non-empty top-level
            // value wins over this one.
            String thirdpartyAuthWebUrl = ncmobileCustomData.optString("thirdparty_auth_web_url");
            if (!TextUtils.isEmpty(thirdpartyAuthWebUrl) && TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl())) {
                NcEnvironment.get().setThirdpartyAuthWebUrl(thirdpartyAuthWebUrl);
            }

            String stepupWebUrl = ncmobileCustomData.optString("stepup_web_url");
            if (!TextUtils.isEmpty(stepupWebUrl)) {
                NcEnvironment.get().setLoginFdsUrl(stepupWebUrl);
            }

            // Applied only when present, so an older key stays in force if the server omits it.
            String onestoreLicenseKey = ncmobileCustomData.optString("one_store_license_key");
            if (!TextUtils.isEmpty(onestoreLicenseKey)) {
                NcEnvironment.get().setOneStoreLicenseKey(onestoreLicenseKey);
            }

            // An empty value leaves the flag as it was. Any non-empty value other than "true"
            // (after trimming and lower-casing) sets it to false.
            String samsungTestPayment = ncmobileCustomData.optString("samsung_test_payment");
            if (!TextUtils.isEmpty(samsungTestPayment)) {
                boolean isSamsungTestPayment = samsungTestPayment.trim().toLowerCase().equals("true");
                NcEnvironment.get().setSamsungTestPayment(isSamsungTestPayment);
            }

            // A positive count is stored in the environment and also persisted through
            // NcPreference, so it is written to storage as well as held in memory. Zero, negative
            // or missing values change nothing.
            int mapLogMaxCount = ncmobileCustomData.optInt("map_log_max_count");
            if (mapLogMaxCount > 0) {
                NcEnvironment.get().setMapLogMaxCount(mapLogMaxCount);
                NcPreference.putMapLogMaxCount(mapLogMaxCount);
            }

            // Applied only when present; an absent key leaves the latency server URL as it was.
            String latencyServerUrl = ncmobileCustomData.optString("latency_server_url");
            if(!TextUtils.isEmpty(latencyServerUrl)) {
                NcEnvironment.get().setLatencyServerUrl(latencyServerUrl);
            }

            // Applied only when present; any non-empty value other than "true" disables hashing.
            String enableHashingAdidStr = ncmobileCustomData.optString("enable_hashing_map_log_adid");
            if(!TextUtils.isEmpty(enableHashingAdidStr)) {
                boolean enableHashingAdid = enableHashingAdidStr.trim().toLowerCase().equals("true");
                NcEnvironment.get().setEnableHashingMapLogAdid(enableHashingAdid);
            }

            // These booleans are always written: a missing key resets immersive mode to true,
            // notch to false, global service to true and forced SCV disable to false. optBoolean
            // also accepts the strings "true" and "false".
            boolean immersiveModeEnabled = ncmobileCustomData.optBoolean("immersive_mode_enabled", true);
            NcEnvironment.get().setImmersiveModeEnabled(immersiveModeEnabled);

            boolean notchScreen = ncmobileCustomData.optBoolean("notch_screen", false);
            NcEnvironment.get().setNotchScreen(notchScreen);

            // Fills the sign-up policy URL only when still unset. The top-level sign_up_policy_url
            // written by processConfigurationData takes precedence.
            String signUpPolicyUrl = ncmobileCustomData.optString("sign_up_policy_url");
            if(!TextUtils.isEmpty(signUpPolicyUrl) && TextUtils.isEmpty(NcEnvironment.get().getSignUpPolicyUrl())) {
                NcEnvironment.get().setSignUpPolicyUrl(signUpPolicyUrl);
            }

            boolean enableGlobalService = ncmobileCustomData.optBoolean("enable_global_service", true);
            NcEnvironment.get().setEnableGlobalService(enableGlobalService);

            boolean forcedScvDisabled = ncmobileCustomData.optBoolean("forced_scv_disabled", false);
            NcEnvironment.get().setForcedScvDisabled(forcedScvDisabled);

            // The three management and terms URLs follow the same rule: set once and never
            // overwritten from custom data.
            String deviceManagementUrl = ncmobileCustomData.optString("device_management_url");
            if(!TextUtils.isEmpty(deviceManagementUrl) && TextUtils.isEmpty(NcEnvironment.get().getDeviceManagementUrl())) {
                NcEnvironment.get().setDeviceManagementUrl(deviceManagementUrl);
            }
            String phoneNumberManagementUrl = ncmobileCustomData.optString("phone_number_management_url");
            if(!TextUtils.isEmpty(phoneNumberManagementUrl) && TextUtils.isEmpty(NcEnvironment.get().getPhoneNumberManagementUrl())) {
                NcEnvironment.get().setPhoneNumberManagementUrl(phoneNumberManagementUrl);
            }
            String privacyTermsUrl = ncmobileCustomData.optString("privacy_terms_url");
            if(!TextUtils.isEmpty(privacyTermsUrl) && TextUtils.isEmpty(NcEnvironment.get().getPrivacyTermsUrl())) {
                NcEnvironment.get().setPrivacyTermsUrl(privacyTermsUrl);
            }
            // Always written, so a missing key resets the flag to false.
            boolean migrationSecondaryAuthAdid = ncmobileCustomData.optBoolean("migration_secondary_auth_adid");
            NcEnvironment.get().setMigrationSecondaryAuthAdid(migrationSecondaryAuthAdid);

            // Applied only when the key is present.
            String psnEnvironment = ncmobileCustomData.optString("--dev--psn_env");
            if(!TextUtils.isEmpty(psnEnvironment)) {
                NcEnvironment.get().setPlaystationNetworkEnvironment(psnEnvironment);
            }

            // These values are always overwritten; optString returns "" for missing keys, so an
            // absent key clears the previous value instead of keeping it.
            String globalLoginType = ncmobileCustomData.optString("global_login_type");
            NcEnvironment.get().setGlobalLoginType(globalLoginType);
            String pushButtonActionUrl = ncmobileCustomData.optString("push_button_action_url");
            NcEnvironment.get().setPushButtonActionUrl(pushButtonActionUrl);
            String policyInfo = ncmobileCustomData.optString("policy_info");
            NcEnvironment.get().setPolicyInfo(policyInfo);
            // A missing key resets session storage to false.
            boolean enableAlwaysStoreSessions = ncmobileCustomData.optBoolean("enable_always_store_sessions", false);
            NcEnvironment.get().setEnableAlwaysStoreSessions(enableAlwaysStoreSessions);
            String npEmailIconType = ncmobileCustomData.optString("np_email_icon_type");
            NcEnvironment.get().setNpEmailIconType(npEmailIconType);
        }
    }

    /**
     * Same key exchange as the String overload below, but the config type comes from the numeric
     * getAppConfigType(). The deprecated getMaintenanceInfo and getConfiguration use this one.
     */
    @Deprecated
    private void getPolicyKey(final NcCallback callback, final MetaData metaData) {
        ConfigRequest.getPolicyKey(getAppConfigType(), new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.e(TAG, "getPolicyKey onError", response.getError().toString());
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Only an error-free response is processed here; transport failures arrive through
                // onError, which forwards the HTTP error.
                if (!response.hasError()) {
                    try {
                        String value = response.getData().optString("value");
                        if (TextUtils.isEmpty(value)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                            }
                            return;
                        }
                        // AES Key 가져올 RSA Decryption
                        String symmetricKey = new String(decryptRSA(Base64.decode(value, Base64.NO_WRAP), Base64.decode(Constants.getConfigPrivateKey(), Base64.NO_WRAP)));
                        if (TextUtils.isEmpty(symmetricKey)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.CRYPTO_KEY_NOT_FOUND));
                            }
                            return;
                        }
                        if (callback != null) {
                            NcJSONObject result = new NcJSONObject();
                            result.put(CALLBACK_SYMMETRIC_KEY, symmetricKey);
                            callback.onCompleted(NcResultBuilder.buildSuccess(result));
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "getPolicyKey JSONException", e);
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "getPolicyKey decryption fail", e);
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
                        }
                    }
                }
            }
        }).execute(metaData);
    }

    /**
     * Requests the policy key for the given config type and delivers a success result holding only
     * the decrypted symmetric key under CALLBACK_SYMMETRIC_KEY. The response field "value" is
     * Base64 RSA ciphertext, and it is decrypted with the Base64 PKCS#8 key from Constants.
     * metaData is dereferenced on every error path and passed to execute, so it must not be null.
     * A null callback turns the exchange into a silent no-op.
     */
    private void getPolicyKey(final String appConfigType, final NcCallback callback, final MetaData metaData) {
        ConfigRequest.getPolicyKey(appConfigType, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse response) {
                LogUtils.e(TAG, "getPolicyKey onError", response.getError().toString());
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.hasError()) {
                    try {
                        String value = response.getData().optString("value");
                        // A missing or empty "value" is reported as INVALID_RESPONSE_DATA before
                        // any decryption is attempted.
                        if (TextUtils.isEmpty(value)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                            }
                            return;
                        }
                        // AES Key 가져올 RSA Decryption
                        String symmetricKey = new String(decryptRSA(Base64.decode(value, Base64.NO_WRAP), Base64.decode(Constants.getConfigPrivateKey(), Base64.NO_WRAP)));
                        // Decryption can succeed and still yield an empty key; that case is
                        // reported as CRYPTO_KEY_NOT_FOUND rather than handed on.
                        if (TextUtils.isEmpty(symmetricKey)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.CRYPTO_KEY_NOT_FOUND));
                            }
                            return;
                        }
                        // The result object is built only when someone will receive it.
                        if (callback != null) {
                            NcJSONObject result = new NcJSONObject();
                            result.put(CALLBACK_SYMMETRIC_KEY, symmetricKey);
                            callback.onCompleted(NcResultBuilder.buildSuccess(result));
                        }
                    } catch (JSONException e) {
                        // JSONException must be caught before the general Exception because it is
                        // a subclass. Putting it here keeps JSON problems reported as
                        // INVALID_JSON_DATA, while Base64, key and cipher failures fall through to
                        // DECRYPTION_FAIL.
                        LogUtils.e(TAG, "getPolicyKey JSONException", e);
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "getPolicyKey decryption fail", e);
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
                        }
                    }
                }
            }
        }).execute(metaData);
    }

    /**
     * Loads the configuration for a given naid in two chained requests. The first gets the
     * symmetric key; the second fetches the encrypted configuration and processes it. The result
     * keeps the whole custom-data object inside a wrapper that also holds effective_data_type. A
     * failed key request is forwarded unchanged, so callers see the key-stage error.
     */
    void loadConfiguration(String naid, String appConfigType, NcCallback cb, MetaData metaData) {
        getPolicyKey(getAppConfigType(appConfigType), new NcCallback() {
            @Override
            public void onCompleted(NcResult ncResult) {
                if (ncResult.isSucceed()) {
                    // The key is read from the policy-key result and captured for the nested
                    // listener; the configuration request does not start until it exists.
                    final String symmetricKey = ncResult.getData().optString(CALLBACK_SYMMETRIC_KEY);
                    // The config type is resolved again here; since the value is either the
                    // caller's non-empty value or derived from the same environment flags, both
                    // requests normally send the same type.
                    ConfigRequest.loadConfiguration(getAppConfigType(appConfigType), naid, new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            if (cb != null) {
                                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            try {
                                String value = response.getData().optString("value");
                                // An empty payload fails as INVALID_RESPONSE_DATA;
                                // processConfigurationData and the environment are never touched
                                // in that case.
                                if (TextUtils.isEmpty(value)) {
                                    if (cb != null) {
                                        cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                                    }
                                    return;
                                }
                                // 대칭키로 configuration 검증 되었다면 이곳에온다.
                                NcJSONObject configJson = new NcJSONObject(getDecryptData(value, symmetricKey));
                                // Passing false and a null key list selects the wrapper result
                                // with all custom-data keys, and still applies
                                // ncmobile_custom_data to the environment.
                                processConfigurationData(false, configJson, null, cb, metaData);
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "loadConfiguration JSONException : ", e);
                                if (cb != null) {
                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                }
                            } catch (Exception e) {
                                // Covers Base64, AES and padding failures from getDecryptData; a
                                // JSON parse failure of the decrypted text is caught by the clause
                                // above.
                                LogUtils.e(TAG, "loadConfiguration decryption fail", e);
                                if (cb != null) {
                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
                                }
                            }
                        }
                    }).execute(metaData);
                } else {
                    if (cb != null) {
                        cb.onCompleted(ncResult);
                    }
                }
            }
        }, metaData);
    }

    /**
     * Applies a decrypted configuration and answers the callback. Non-empty top-level endpoints go
     * to NcEnvironment, the effective data type goes to ScvManager, and then applyMobileCustomData
     * runs. The callback is invoked only afterwards, so callers see an updated environment.
     * parseAllCustomData chooses the result shape: true returns only the custom data; false wraps
     * it with the effective data type. customDataKeyList filters the custom data; null keeps
     * everything.
     */
    private void processConfigurationData(boolean parseAllCustomData, JSONObject configJson, List<String> customDataKeyList, NcCallback cb, MetaData metaData) {
        try {
            // A null config is answered with INVALID_JSON_DATA, and no environment value is
            // changed.
            if (configJson == null) {
                if (cb != null) {
                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                }
                return;
            }
            // The whole decrypted configuration is written to the debug log.
            LogUtils.d(TAG, "config json : %s", configJson.toString());

            // optString yields "" for missing keys, and each of these is applied only when
            // non-empty, so an absent field never erases an existing endpoint.
            String apigate = configJson.optString("api_gate");
            String loginWeb = configJson.optString("login_web");
            String loginApi = configJson.optString("login_api");
            String playncAppId = configJson.optString("plaync_app_id");
            String signupPolicyUrl = configJson.optString("sign_up_policy_url");
            String thirdPartyAuthWebUrl = configJson.optString("thirdparty_auth_web_url");

            if (!TextUtils.isEmpty(apigate)) {
                NcEnvironment.get().setApiUrl(apigate);
            }

            if (!TextUtils.isEmpty(loginWeb)) {
                NcEnvironment.get().setLoginWebUrl(loginWeb);
            }

            if (!TextUtils.isEmpty(loginApi)) {
                NcEnvironment.get().setLoginApiUrl(loginApi);
            }

            if (!TextUtils.isEmpty(playncAppId)) {
                NcEnvironment.get().setPlayncAppId(playncAppId);
            }

            if (!TextUtils.isEmpty(signupPolicyUrl)) {
                NcEnvironment.get().setSignUpPolicyUrl(signupPolicyUrl);
            }

            // Written unconditionally when present, unlike the custom-data copy in
            // applyMobileCustomData, which fills this URL only when unset; so the top-level value
            // takes precedence.
            if(!TextUtils.isEmpty(thirdPartyAuthWebUrl)) {
                NcEnvironment.get().setThirdpartyAuthWebUrl(thirdPartyAuthWebUrl);
            }

            // Starts empty, so a config with no custom_data object still yields an empty
            // custom-data result rather than null.
            NcJSONObject customData = new NcJSONObject();
            JSONObject configCustomData = configJson.optJSONObject(RESULT_KEY_CUSTOM_DATA);
            if (configCustomData != null) {
                // A null list copies the whole object. A non-null list keeps only the listed keys
                // and turns each value into a string. For example, with list ["a"] and custom data
                // {"a":5,"b":1}, the result is {"a":"5"}. An empty list gives an empty object, and
                // keys that are not in the data are simply skipped.
                if (customDataKeyList == null) {
                    customData = new NcJSONObject(configCustomData);
                } else {
                    Iterator<?> keys = configCustomData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (customDataKeyList.contains(key)) {
                            customData.put(key, configCustomData.optString(key));
                        }
                    }
                }
            }
            // Always pushed to ScvManager, even when absent, in which case an empty string
            // replaces the previous value.
            String effectiveDataType = configJson.optString(KEY_EFFECTIVE_DATA_TYPE);
            ScvManager.get().setEffectiveDataType(effectiveDataType);

            // In both branches applyMobileCustomData runs before the callback. If it throws
            // JSONException, the catch below reports INVALID_JSON_DATA, but settings already
            // written stay applied.
            if (parseAllCustomData) {
                applyMobileCustomData(configJson);
                if (cb != null) {
                    //noinspection ConstantConditions
                    cb.onCompleted(NcResultBuilder.buildSuccess(customData));
                }
            } else {
                // The wrapper holds the effective data type and the filtered or full custom data.
                // Only the loadConfiguration path reaches this shape.
                NcJSONObject data = new NcJSONObject();
                data.put(RESULT_KEY_EFFECTIVE_DATA_TYPE, effectiveDataType);
                data.put(RESULT_KEY_CUSTOM_DATA, customData);

                applyMobileCustomData(configJson);
                if (cb != null) {
                    //noinspection ConstantConditions
                    cb.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        } catch (JSONException e) {
            // Reached from applyMobileCustomData or from copying custom data, so a partial update
            // of the environment may already have happened.
            LogUtils.e(TAG, "processConfigurationData JSONException : ", e);
            if (cb != null) {
                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
            }
        }
    }

    /**
     * Older maintenance query that uses the numeric config type. Otherwise it matches the overload
     * below: key exchange, advertising-id lookup, then the encrypted maintenance request.
     */
    @Deprecated
    public void getMaintenanceInfo(final String appVersion, final String extraNcStringLangType, final NcCallback cb, final MetaData metaData) {
        getPolicyKey(new NcCallback() {
            @Override
            public void onCompleted(final NcResult ncResult) {
                if (ncResult.isSucceed()) {
                    final String symmetricKey = ncResult.getData().optString(CALLBACK_SYMMETRIC_KEY);
                    // The advertising id is fetched after the key and before the request, so its
                    // result must be ready before the maintenance request can be sent.
                    NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult adIdResult) {
                            if (adIdResult.isSucceed()) {
                                String adid = adIdResult.getData().optString("adid");
                                String version = TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion;
                                ConfigRequest.getMaintenanceInfo(getAppConfigType(), version, extraNcStringLangType, adid, new BaseHttpRequest.Listener() {
                                    @Override
                                    public void onError(HttpResponse response) {
                                        if (cb != null) {
                                            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                                        }
                                    }

                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        try {
                                            String value = response.getData().optString("value");
                                            if (!TextUtils.isEmpty(value)) {
                                                NcJSONObject result = new NcJSONObject(getDecryptData(value, symmetricKey));
                                                LogUtils.d(TAG, "maintenanceJson : %s", result.toString());

                                                if (cb != null) {
                                                    cb.onCompleted(NcResultBuilder.buildSuccess(result));
                                                }
                                            } else {
                                                if (cb != null) {
                                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            LogUtils.e(TAG, "getMaintenanceInfo JSONException : ", e);
                                            if (cb != null) {
                                                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                            }

                                        } catch (Exception e) {
                                            LogUtils.e(TAG, "getMaintenanceInfo decryption fail", e);
                                            if (cb != null) {
                                                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
                                            }
                                        }
                                    }
                                }).execute(metaData);
                            } else {
                                if (cb != null) {
                                    cb.onCompleted(adIdResult);
                                }
                            }
                        }
                    });
                } else {
                    if (cb != null) {
                        cb.onCompleted(ncResult);
                    }
                }
            }
        }, metaData);
    }

    /**
     * Fetches maintenance status in three asynchronous steps: policy key, advertising id, then the
     * maintenance request. The request carries the resolved config type, the app version, the
     * language argument and the advertising id. On success the callback receives the decrypted
     * maintenance JSON as is. A failure at the key or advertising-id step is forwarded unchanged,
     * so callers must handle errors from any of the three stages.
     */
    public void getMaintenanceInfo(final String appVersion, final String extraNcStringLangType, final String appConfigType, final NcCallback cb, final MetaData metaData) {
        getPolicyKey(getAppConfigType(appConfigType), new NcCallback() {
            @Override
            public void onCompleted(final NcResult ncResult) {
                if (ncResult.isSucceed()) {
                    final String symmetricKey = ncResult.getData().optString(CALLBACK_SYMMETRIC_KEY);
                    // A failed advertising-id lookup stops the flow; the maintenance request is
                    // sent only with a successfully obtained id.
                    NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult adIdResult) {
                            if (adIdResult.isSucceed()) {
                                String adid = adIdResult.getData().optString("adid");
                                // An empty or null appVersion falls back to the SDK's internal app
                                // version, so the request always carries a version.
                                String version = TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion;
                                ConfigRequest.getMaintenanceInfo(getAppConfigType(appConfigType), version, extraNcStringLangType, adid, new BaseHttpRequest.Listener() {
                                    @Override
                                    public void onError(HttpResponse response) {
                                        if (cb != null) {
                                            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                                        }
                                    }

                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        try {
                                            String value = response.getData().optString("value");
                                            // An empty payload yields INVALID_RESPONSE_DATA; a
                                            // non-empty one must decrypt and parse, or the catches
                                            // below report the failure.
                                            if (!TextUtils.isEmpty(value)) {
                                                NcJSONObject result = new NcJSONObject(getDecryptData(value, symmetricKey));
                                                LogUtils.d(TAG, "maintenanceJson : %s", result.toString());

                                                if (cb != null) {
                                                    cb.onCompleted(NcResultBuilder.buildSuccess(result));
                                                }
                                            } else {
                                                if (cb != null) {
                                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            LogUtils.e(TAG, "getMaintenanceInfo JSONException : ", e);
                                            if (cb != null) {
                                                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                            }
                                        } catch (Exception e) {
                                            // Covers Base64 and AES failures; JSON parse failures
                                            // of the decrypted text are caught by the clause
                                            // above.
                                            LogUtils.e(TAG, "getMaintenanceInfo decryption fail", e);
                                            if (cb != null) {
                                                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
                                            }
                                        }
                                    }
                                }).execute(metaData);
                            } else {
                                if (cb != null) {
                                    cb.onCompleted(adIdResult);
                                }
                            }
                        }
                    });
                } else {
                    if (cb != null) {
                        cb.onCompleted(ncResult);
                    }
                }
            }
        }, metaData);
    }

    /**
     * Older dialog variant built on the deprecated getMaintenanceInfo; its status handling and
     * button behavior match the overload below.
     */
    @Deprecated
    void showMaintenanceInfo(String appVersion, final String extraNcStringLangType, final Activity activity, final NcCallback cb, final MetaData metaData) {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = NcPlatformSdk.getAppVersionInternal();
        }
        getMaintenanceInfo(appVersion, extraNcStringLangType, new NcCallback() {
            public void onCompleted(final NcResult ncResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                String title = null;
                String content = null;
                if (ncResult.isSucceed()) {
                    int serviceStatus = ncResult.getData().optInt("service_status");
                    content = ncResult.getData().optString("message");
                    final String landingUrl = ncResult.getData().optString("landing_url");

                    if (serviceStatus == 1) {
                        // 1 : 서비스 가능
                        if (cb != null) {
                            cb.onCompleted(ncResult);
                        }
                        return;
                    }

                    switch (serviceStatus) {
                        case 2:
                            // 2 : 서비스 중지 (정기점검)
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
                            break;
                        case 3:
                            // 3 : 서비스 중지 (긴급점검)
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
                            break;
                        case 4:
                            // 4 : 접근 제한 정보
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
                            builder.setNegativeButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 취소 선택 시에도 success 로 callback 처리.
                                    if (cb != null) {
                                        cb.onCompleted(ncResult);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cb != null) {
                                cb.onCompleted(ncResult);
                            }
                            if (!TextUtils.isEmpty(landingUrl)) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)));
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "showMaintenanceInfo landingUrl Exception", e);
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    if (ncResult.getError().optInt("error") == ERR_NOT_EXISTED_VERSION) {
                        title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
                        content = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_maintenance_not_found");
                        builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (cb != null) {
                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), ERR_NOT_EXISTED_VERSION, "ERR_NOT_EXISTED_VERSION"));
                                }
                            }
                        });
                    } else {
                        if (cb != null) {
                            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), ncResult.getError().optInt("error"), ncResult.getError().optString("message")));
                        }
                        return;
                    }
                }

                if (title != null) {
                    builder.setTitle(title);
                }
                if (content != null) {
                    builder.setMessage(content);
                }
                builder.show();
            }
        }, metaData);
    }

    /**
     * Queries maintenance status and either reports it straight away or shows a dialog that the
     * user must dismiss with a button. The version is resolved here before the query. The config
     * type is resolved here and again inside getMaintenanceInfo, which returns the same value. The
     * callback can fire immediately (service available, or an unhandled error) or only after a
     * button press. The activity is used to build the dialog and to open any landing URL.
     */
    void showMaintenanceInfo(String appVersion, final String extraNcStringLangType, final String appConfigType, final Activity activity, final NcCallback cb, final MetaData metaData) {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = NcPlatformSdk.getAppVersionInternal();
        }
        getMaintenanceInfo(appVersion, extraNcStringLangType, getAppConfigType(appConfigType), new NcCallback() {
            public void onCompleted(final NcResult ncResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be cancelled with back or an outside tap, so the callback is
                // reached only through its buttons.
                builder.setCancelable(false);
                String title = null;
                String content = null;
                if (ncResult.isSucceed()) {
                    // optInt gives 0 when service_status is missing. Status 0, and any other value
                    // not handled below, shows a dialog with the message but no title.
                    int serviceStatus = ncResult.getData().optInt("service_status");
                    content = ncResult.getData().optString("message");
                    final String landingUrl = ncResult.getData().optString("landing_url");

                    // Status 1 answers the callback at once with the success result, and no dialog
                    // is built.
                    if (serviceStatus == 1) {
                        // 1 : 서비스 가능
                        if (cb != null) {
                            cb.onCompleted(ncResult);
                        }
                        return;
                    }

                    // Statuses 2 and 3 only choose the title. Status 4 also adds a cancel button,
                    // and that button reports the same success result as confirm.
                    switch (serviceStatus) {
                        case 2:
                            // 2 : 서비스 중지 (정기점검)
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
                            break;
                        case 3:
                            // 3 : 서비스 중지 (긴급점검)
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
                            break;
                        case 4:
                            // 4 : 접근 제한 정보
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
                            builder.setNegativeButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 취소 선택 시에도 success 로 callback 처리.
                                    if (cb != null) {
                                        cb.onCompleted(ncResult);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    // Confirm reports the success result first and then opens the landing URL if
                    // there is one. The dialog is dismissed only when there is no URL, so after an
                    // opened link it stays on screen. If the URL cannot be opened, the exception
                    // is logged and the callback has already run.
                    builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cb != null) {
                                cb.onCompleted(ncResult);
                            }
                            if (!TextUtils.isEmpty(landingUrl)) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)));
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "showMaintenanceInfo landingUrl Exception", e);
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // The version-not-found error gets a dialog with localized text. After
                    // confirm, the caller receives a fresh error with code ERR_NOT_EXISTED_VERSION
                    // and a fixed message, not the original result.
                    if (ncResult.getError().optInt("error") == ERR_NOT_EXISTED_VERSION) {
                        title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
                        content = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_maintenance_not_found");
                        builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (cb != null) {
                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), ERR_NOT_EXISTED_VERSION, "ERR_NOT_EXISTED_VERSION"));
                                }
                            }
                        });
                    } else {
                        // Any other failure is rebuilt from its error code and message and
                        // returned at once without a dialog, so the original result object is not
                        // passed through.
                        if (cb != null) {
                            cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), ncResult.getError().optInt("error"), ncResult.getError().optString("message")));
                        }
                        return;
                    }
                }

                // Title and message are set only when assigned. For example, an unhandled status
                // with no message shows a dialog with only the confirm button.
                if (title != null) {
                    builder.setTitle(title);
                }
                if (content != null) {
                    builder.setMessage(content);
                }
                builder.show();
            }
        }, metaData);
    }

    /**
     * Older configuration fetch keyed by app version and the numeric config type. It passes true
     * to processConfigurationData, so the callback receives only the custom data, filtered by
     * customDataKeyList when that list is non-null. It applies ncmobile_custom_data to the
     * environment as the other path does.
     */
    @Deprecated
    void getConfiguration(String appVersion, final List<String> customDataKeyList, final NcCallback cb, final MetaData metaData) {
        getPolicyKey(new NcCallback() {
            @Override
            public void onCompleted(final NcResult ncResult) {
                if (ncResult.isSucceed()) {
                    final String symmetricKey = ncResult.getData().optString(CALLBACK_SYMMETRIC_KEY);
                    // Sent only after the policy key succeeds; a key failure reaches the callback
                    // unchanged through the else branch.
                    ConfigRequest.getConfiguration(getAppConfigType(), appVersion, new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            if (cb != null) {
                                cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            try {
                                String value = response.getData().optString("value");
                                if (TextUtils.isEmpty(value)) {
                                    if (cb != null) {
                                        cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
                                    }
                                    return;
                                }
                                // 대칭키로 configuration 검증 되었다면 이곳에온다.
                                NcJSONObject configJson = new NcJSONObject(getDecryptData(value, symmetricKey));
                                // Unlike loadConfiguration, the caller's key list is passed on, so
                                // only the requested custom-data keys come back, as strings.
                                processConfigurationData(true, configJson, customDataKeyList, cb, metaData);
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "getConfiguration JSONException : ", e);
                                if (cb != null) {
                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "getConfiguration decryption fail", e);
                                if (cb != null) {
                                    cb.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
                                }
                            }
                        }
                    }).execute(metaData);
                } else {
                    if (cb != null) {
                        cb.onCompleted(ncResult);
                    }
                }
            }
        }, metaData);
    }
}
