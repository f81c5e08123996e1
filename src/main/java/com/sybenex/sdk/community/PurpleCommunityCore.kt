/*
 * Process-wide holder of the SDK's setup. One of the initialize overloads records the keys and
 * config, starts Koin and points CConfigLoader at the config server, and the rest of the SDK reads
 * these values back through the static getters. The file overload only parses a local JSON file
 * and forwards to the full one. Country, language, log switch and game identity have their own
 * setters and do not depend on initialize.
 */
package com.sybenex.sdk.community

import android.content.Context
import com.sybenex.sdk.community.characters.GameIdentity
import com.sybenex.sdk.community.characters.Nc2GameInfo
import com.sybenex.sdk.community.config.CConfigLoader
import com.sybenex.sdk.community.utils.CLog
import com.sybenex.sdk.community.utils.FileUtils
import com.sybenex.sdk.community.utils.LocaleUtils
import org.json.JSONObject

/**
 * Holds what the game hands in at initialize (app keys, environment config, store type, build
 * age), the country and language codes, the log switch and the current game identity.
 */
object PurpleCommunityCore {
    private const val TAG = "PurpleCommunityCore"

    /**
     * The environment configuration as the game gave it; rawData is the JSON text.
     */
    class Config(val rawData: String)

    private var context: Context? = null
    private var appId: String? = null
    private var appSecret: String? = null
    private var appVersion: String? = null
    private var storeType: String? = null
    private var buildAge: String? = null
    private var countryCode: String? = null
    private var languageCode: String? = null
    /**
     * Starts as an empty config so that getConfig never returns null before initialize.
     */
    private var config = Config("")
    private var initialized = false
    private var enableLog = false

    /**
     * Reads appId, appSecret and appVersion from the JSON file at localConfigPath; the whole file
     * is the environment config.
     */
    @JvmStatic
    fun initialize(context: Context?, localConfigPath: String?, buildAge: String?, storeType: String?) {
        // A null or empty path gives an empty string, which the JSONObject constructor rejects, so
        // the catch below supplies an empty object.
        val raw = if (localConfigPath.isNullOrEmpty()) "" else FileUtils.readFile(localConfigPath)
        val json = try {
            JSONObject(raw)
        } catch (e: Exception) {
            CLog.e(TAG, "Invalid local config : $localConfigPath", e)
            JSONObject()
        }
        // optString gives "" for missing keys, so the three values are empty strings, not null,
        // and the raw file text becomes the config. The other overload takes storeType before
        // buildAge.
        initialize(context, json.optString("appId"), json.optString("appSecret"), json.optString("appVersion"), raw, storeType, buildAge)
    }

    /**
     * Starts Koin with the SDK modules once a context is known, and points the config loader at
     * the environment's configUrl when it names one.
     */
    @JvmStatic
    fun initialize(context: Context?, appId: String?, appSecret: String?, appVersion: String?, config: String?, storeType: String?, buildAge: String?) {
        // The application context is kept so that a passed Activity is not held; the given context
        // is used only when it has none.
        this.context = context?.applicationContext ?: context
        this.appId = appId
        this.appSecret = appSecret
        this.appVersion = appVersion
        this.config = Config(config ?: "")
        this.storeType = storeType
        this.buildAge = buildAge
        this.context?.let { startKoin(it) }
        // A config that is not JSON or has no configUrl yields "", and CConfigLoader.url then
        // keeps its earlier value.
        val configUrl = try {
            JSONObject(config ?: "").optString("configUrl")
        } catch (e: Exception) {
            ""
        }
        if (configUrl.isNotEmpty() && this.context != null) CConfigLoader.url = configUrl
        // Depends only on a context being present: empty keys or an empty config still count as
        // initialized, and a later call without a context sets it back to false.
        initialized = this.context != null
        CLog.d(TAG, "initialize (appId=%s, version=%s, storeType=%s, buildAge=%s, initialized=%s)", appId, appVersion, storeType, buildAge, initialized)
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun getConfig(): Config = config

    @JvmStatic
    fun getAppId(): String? = appId

    @JvmStatic
    fun getAppSecret(): String? = appSecret

    @JvmStatic
    fun getAppVersion(): String? = appVersion

    @JvmStatic
    fun getStoreType(): String? = storeType

    @JvmStatic
    fun getBuildAge(): String? = buildAge

    @JvmStatic
    fun getSdkVersion(): String? = BuildConfig.SDK_VERSION_NAME

    @JvmStatic
    fun getCountryCode(): String? = countryCode

    @JvmStatic
    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
    }

    @JvmStatic
    fun getLanguageCode(): String? = languageCode

    @JvmStatic
    fun setLanguageCode(languageCode: String?) {
        this.languageCode = languageCode
    }

    /**
     * The IETF form of the locale picked by the language code, e.g. "ko-KR".
     */
    @JvmStatic
    fun getLocaleByLanguageCode(): String? = LocaleUtils.getLocaleByLanguageCodeWithHypen()

    @JvmStatic
    fun isEnableLog(): Boolean = enableLog

    @JvmStatic
    fun setEnableLog(enableLog: Boolean) {
        this.enableLog = enableLog
    }

    /**
     * gameId is the game account, gameName the game code and raidId the group; a server id that
     * is not a number is left unset. The push token is not part of the identity.
     */
    @JvmStatic
    fun setGameIdentity(gameId: String?, characterId: String?, characterName: String?, serverId: String?, serverName: String?, gameName: String?, fcmToken: String?, raidId: Int) {
        // For example, serverId "12" becomes 12 and "abc" becomes null; raidId 3 is passed as "3".
        GameIdentity.set(Nc2GameInfo(gameId, serverId?.toIntOrNull(), serverName, characterId, characterName, raidId.toString(), null, gameName))
    }

    @JvmStatic
    fun clearGameIdentity() {
        GameIdentity.clear()
    }
}
