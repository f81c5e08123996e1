/*
 * Calls CommunityCoreSupport the way the engine does: the three initialize overloads, each
 * overwriting the earlier values, then the language and country codes, the game identity and the
 * log switch. Codes set here take effect only once the main looper runs, so Host.settle comes
 * between setting and reading them.
 */
package com.sybenex.sdk.community.ges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.sdk.community.characters.GameIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CommunityCoreSupportTest {
    /** The engine initializes the core three ways and reads it back; codes set from the engine apply on the main looper. */
    @Test
    public void initializeAndSettingsAsTheEngineCalls() throws Exception {
        Host.start();
        CommunityCoreSupport core = new CommunityCoreSupport();
        core.initialize("app-1", "secret-1", "1.0.0", "{}");
        assertTrue(core.isInitialized());
        // The four-value form takes no store type, so it stays null.
        assertNull(core.getStoreType());
        core.initialize("app-2", "secret-2", "2.0.0", "{\"region\":\"kr\"}", "GOOGLE", "15");
        assertEquals(List.of("app-2", "secret-2", "2.0.0", "{\"region\":\"kr\"}", "GOOGLE", "15"), List.of(core.getAppId(),
                core.getAppSecret(), core.getAppVersion(), core.getEnvironmentString(), core.getStoreType(), core.getBuildAge()));
        File file = File.createTempFile("config", ".json");
        Files.writeString(file.toPath(), "{\"appId\":\"app-3\",\"appSecret\":\"secret-3\",\"appVersion\":\"3.0.0\"}");
        // This form takes the config file path, then build age, then store type. That is the
        // reverse of the six-value form, which takes store type before build age.
        core.initialize(file.getPath(), "16", "ONESTORE");
        assertEquals(List.of("app-3", "3.0.0", "ONESTORE", "16", "2.1.3"), List.of(core.getAppId(), core.getAppVersion(),
                core.getStoreType(), core.getBuildAge(), core.getSdkVersion()));

        core.setLanguageCode("ko");
        core.setCountryCode("kr");
        assertEquals("", core.getLanguageCode()); // not applied before the main looper runs
        Host.settle();
        // The locale joins the language with the upper-cased country, so "ko" and "kr" give
        // "ko-KR".
        assertEquals(List.of("ko", "kr", "ko-KR"), List.of(core.getLanguageCode(), core.getCountryCode(), core.getLocaleByLanguageCode()));

        core.setGameIdentity("user-7", "char-1", "Hero", "12", "Aden", "game-a", "", 3);
        assertTrue(GameIdentity.Companion.hasGameData());
        core.clearGameIdentity();
        assertFalse(GameIdentity.Companion.hasGameData());
        core.setEnableLog(true);
        assertTrue(core.isEnabledLog());
        // The log switch is shared by the whole process, so it is turned off again.
        core.setEnableLog(false);
    }
}
