/*
 * Runs CConfigLoader against a local config server started on a free port for each test. The core
 * is initialized so that its environment names that server. The await helper turns a callback call
 * into a blocking wait of up to 20 seconds, and load wraps the common load call using the app id
 * registered in setUp. The tests cover store-specific config, the maintenance check, error
 * results, the config kept from an earlier load, switching the host at run time and store name
 * parsing.
 */
package com.sybenex.sdk.community.config

import com.sybenex.sdk.community.PurpleCommunityCore
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.network.api.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.CommunityConfigServer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CConfigLoaderTest {
    private lateinit var url: String

    @Before
    fun setUp() {
        url = CommunityConfigServer.start(0)
        // The app's config has a top-level community URL and an override under ONESTORE, so the
        // store chosen decides which URL a load returns.
        CommunityConfigServer.putApp("app-1", """{"community_url":"$url/community","stores":{"ONESTORE":{"community_url":"$url/onestore"}}}""")
        // The game's environment names the config server.
        PurpleCommunityCore.initialize(RuntimeEnvironment.getApplication(), "app-1", "secret", "1.0", """{"configUrl":"$url"}""", null, null)
    }

    @After
    fun tearDown() = CommunityConfigServer.stop()

    private fun <T> await(request: ((ApiResult<T>) -> Unit) -> Unit): ApiResult<T> {
        val answers = ArrayBlockingQueue<ApiResult<T>>(1)
        request { answers.put(it) }
        // Capacity 1 holds the single answer. If none arrives within 20 seconds, poll returns null
        // and !! fails the test.
        return answers.poll(20, TimeUnit.SECONDS)!!
    }

    private fun load(appVersion: String = "1.0", storeType: String? = "onestore") =
        await { CConfigLoader.load(appId = "app-1", appVersion = appVersion, storeType = storeType, callback = it) }

    /** Config comes from the server the environment names, with the store's own values. */
    @Test
    fun loadsConfigAndChecksMaintenance() {
        val config = load().result!!
        // The store name "onestore" picks the ONESTORE override and comes back in upper case.
        assertEquals("$url/onestore", config.communityUrl)
        assertEquals("ONESTORE", config.storeType)
        CommunityConfigServer.putMaintenance("app-1", "live", -5, 55, """{"en":"Live is down","ko":"점검 중"}""")
        val maintenance = await {
            CConfigLoader.checkMaintenance(appId = "app-1", appVersion = "1.0", languageCode = "ko_KR", timeZone = "+09:00",
                isMaintenanceTimeRequired = true, checkValues = arrayOf("live", "board"), callback = it)
        }.result!!
        assertTrue(maintenance.isMaintenance)
        // Only "live" has maintenance set, so "board" is left out of the targets. The ko_KR
        // language code picks the "ko" message.
        assertEquals(listOf("live"), maintenance.targets)
        assertEquals("점검 중", maintenance.message)
        assertTrue(maintenance.endTime!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
    }

    /** An error answer, or no server, comes back as an error message; a config loaded before stands in. */
    @Test
    fun errorsAndTheKeptConfig() {
        val unknown = await<com.sybenex.sdk.community.config.model.CConfig> { CConfigLoader.load(appId = "app-9", appVersion = "1.0", callback = it) }
        assertFalse(unknown.isSuccessful)
        assertTrue(unknown.errorMessage!!, unknown.errorMessage!!.startsWith("HTTP 404"))
        load(appVersion = "2.0")
        CommunityConfigServer.stop()
        // With the server stopped, the config loaded for version 2.0 answers the repeat 2.0 load.
        // Version 3.0 was never loaded, so its load fails with the connection error.
        assertEquals("$url/onestore", load(appVersion = "2.0").result!!.communityUrl)
        val never = load(appVersion = "3.0")
        assertNull(never.result)
        assertTrue(never.errorMessage!!, never.errorMessage!!.contains("ConnectException"))
    }

    /** The host is switched at run time; a host without scheme gets http://. */
    @Test
    fun switchesHostAtRunTime() {
        CConfigLoader.url = "127.0.0.1:1"
        assertEquals("http://127.0.0.1:1/", CConfigLoader.url)
        assertFalse(load(appVersion = "4.0").isSuccessful)
        CConfigLoader.url = url.removePrefix("http://")
        // "google" has no override in the app's config, so the top-level community URL comes back.
        assertEquals("$url/community", load(storeType = "google").result!!.communityUrl)
    }

    /** Store names match whatever their case; null, empty or unknown ones mean ANDROID. */
    @Test
    fun storeTypeNames() {
        assertEquals(listOf(ConfigType.GOOGLE, ConfigType.ANDROID, ConfigType.ANDROID, ConfigType.ANDROID),
            listOf("Google", null, "", "paystore").map { it.toConfigType() })
    }
}
