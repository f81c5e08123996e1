/*
 * Covers PurpleCommunityCore's file-based initialize and its log switch. A temp JSON file supplies
 * app id, secret and version, and the extra arguments supply build age and store type. The core
 * reports these back together with its SDK version, its raw config text and the application
 * context, and initializing also starts Koin.
 */
package com.sybenex.sdk.community

import android.util.Log
import com.sybenex.sdk.community.utils.CLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PurpleCommunityCoreTest {
    /** The game hands in a local config file: app keys and environment come from it, Koin starts. */
    @Test
    fun initializesFromLocalConfigFile() {
        val file = File.createTempFile("config", ".json")
        file.writeText("""{"appId":"app-1","appSecret":"secret-1","appVersion":"2.0","region":"kr"}""")
        // The arguments run context, config path, build age, store type, so "15" comes back from
        // getBuildAge and "GOOGLE" from getStoreType. The Activity given is reported back as the
        // application.
        PurpleCommunityCore.initialize(Robolectric.buildActivity(android.app.Activity::class.java).get(), file.path, "15", "GOOGLE")
        assertTrue(PurpleCommunityCore.isInitialized())
        assertEquals(listOf("app-1", "secret-1", "2.0", "GOOGLE", "15", "2.1.3"), listOf(PurpleCommunityCore.getAppId(), PurpleCommunityCore.getAppSecret(),
            PurpleCommunityCore.getAppVersion(), PurpleCommunityCore.getStoreType(), PurpleCommunityCore.getBuildAge(), PurpleCommunityCore.getSdkVersion()))
        assertEquals(file.readText(), PurpleCommunityCore.getConfig().rawData)
        assertEquals(RuntimeEnvironment.getApplication(), PurpleCommunityCore.getContext())
        assertNotNull(GlobalContext.getOrNull())
    }

    /** A missing file gives empty keys; without an engine context nothing starts. */
    @Test
    fun missingFileOrContextLeavesItUninitialized() {
        // Even with no config read, the getters return empty strings, not null.
        PurpleCommunityCore.initialize(null, "/nonexistent/config.json", null, null)
        assertFalse(PurpleCommunityCore.isInitialized())
        assertEquals("", PurpleCommunityCore.getAppId())
        assertEquals("", PurpleCommunityCore.getConfig().rawData)
    }

    /** CLog writes only while the log switch is on (printf-style); force writes regardless. */
    @Test
    fun logSwitch() {
        ShadowLog.clear()
        PurpleCommunityCore.setEnableLog(false)
        // Logged while the switch is off, so "off 1" must not appear in the captured output.
        CLog.d("T", "off %s", 1)
        CLog.force("T", "forced")
        PurpleCommunityCore.setEnableLog(true)
        CLog.d("T", "on %s", 2)
        // With no format arguments, the lone percent sign is written as is rather than read as a
        // format.
        CLog.w("T", "100%")
        // The switch is process-wide, so it is turned off again for later tests.
        PurpleCommunityCore.setEnableLog(false)
        assertEquals(listOf("forced", "on 2", "100%"), ShadowLog.getLogsForTag("T").map { it.msg })
        // The forced line is written at INFO level.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("T")[0].type)
    }
}
