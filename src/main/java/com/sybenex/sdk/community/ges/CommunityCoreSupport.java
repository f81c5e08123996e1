/*
 * Exposes PurpleCommunityCore configuration to a game engine as instance methods: initialization,
 * game identity, locale settings, logging, and read-back of app and SDK values. The country and
 * language setters are posted to the main thread through a Handler built on the main looper when
 * the object is created. Every other method runs on the caller's thread. Both initialize paths
 * take their Context from GameEngineUtils.findEngineContext. Most getters pass their value through
 * returnNonNull; the session, store type and build age getters do not.
 */
package com.sybenex.sdk.community.ges;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.PurpleCommunityCore;
import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.extensions.StringExtensionsKt;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

public class CommunityCoreSupport {

    private static final String TAG = "CommunityCoreSupport";

    /**
     * Handler.post always queues, even when called from the main thread, so a setter returns
     * before its value is applied; a getCountryCode right after setCountryCode can still read the
     * old code.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private void execute(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        }
    }

    public void setCountryCode(String countryCode) {
        CLog.d(TAG, "setCountryCode countryCode=" + countryCode);
        execute(() -> PurpleCommunityCore.setCountryCode(countryCode));
    }

    public void setLanguageCode(String languageCode) {
        CLog.d(TAG, "setLanguageCode languageCode=" + languageCode);
        execute(() -> PurpleCommunityCore.setLanguageCode(languageCode));
    }

    /**
     * Passes null for both storeType and buildAge.
     */
    @Deprecated
    public void initialize(String appId, String appSecret, String appVersion, String config) {
        initialize(appId, appSecret, appVersion, config, null, null);
    }

    /**
     * Initializes from a local config file path instead of app credentials; unlike the
     * six-argument overload, its log call is not wrapped in a try.
     */
    public void initialize(String localConfigPath, String buildAge, String storeType){
        CLog.d(TAG,"initialize (localConfigPath=%s, buildAge=%s, storeType=%s",localConfigPath,buildAge,storeType);
        PurpleCommunityCore.initialize(GameEngineUtils.findEngineContext(),localConfigPath,buildAge,storeType);
    }

    /**
     * The log line masks the secret as ***; an exception while logging is caught and logged, so
     * initialization still reaches the core.
     */
    public void initialize(String appId, String appSecret, String appVersion, String config, String storeType, String buildAge) {
        try {
            CLog.d(TAG, "initialize (appId=%s, appSecret=***, version=%s, config=%s, storeType=%s, buildAge=%s",
                    appId, appVersion, config, storeType, buildAge);
        } catch( Exception e) {
            CLog.e(TAG, "Exception : ", e);
        }
        PurpleCommunityCore.initialize(GameEngineUtils.findEngineContext(), appId, appSecret, appVersion, config, storeType, buildAge);
    }

    public void clearGameIdentity() {
        PurpleCommunityCore.clearGameIdentity();
    }

    public void setGameIdentity(String gameId, String characterId, String characterName, String serverId, String serverName, String gameName, String fcmToken, int raidId) {
        PurpleCommunityCore.setGameIdentity(gameId, characterId, characterName, serverId, serverName, gameName, fcmToken, raidId);
    }

    public String getAppId() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getAppId());
    }

    public String getAppSecret() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getAppSecret());
    }

    public String getAppVersion() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getAppVersion());
    }

    /**
     * Returns the raw text of the core's config object; getConfig is dereferenced directly, so it
     * must not return null here.
     */
    public String getEnvironmentString() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getConfig().getRawData());
    }

    public String getCountryCode() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getCountryCode());
    }

    public String getLanguageCode() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getLanguageCode());
    }

    public String getLocaleByLanguageCode() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getLocaleByLanguageCode());
    }

    /**
     * Not passed through returnNonNull, so it yields null when the NC SDK throws or has no session
     * entry.
     */
    public String getNcPlatformSdkSession() {
        return _NcMobileSdkBridge.session();
    }

    public String getSdkVersion() {
        return StringExtensionsKt.returnNonNull(PurpleCommunityCore.getSdkVersion());
    }

    /**
     * Returned as the core gives it, without returnNonNull, as is getBuildAge.
     */
    public String getStoreType() {
        return PurpleCommunityCore.getStoreType();
    }

    public String getBuildAge() {
        return PurpleCommunityCore.getBuildAge();
    }

    public boolean isInitialized() {
        return PurpleCommunityCore.isInitialized();
    }

    public boolean isEnabledLog() {
        return PurpleCommunityCore.isEnableLog();
    }

    public void setEnableLog(boolean enableLog) {
        PurpleCommunityCore.setEnableLog(enableLog);
    }

}
