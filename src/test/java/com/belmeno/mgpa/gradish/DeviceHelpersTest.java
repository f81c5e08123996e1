/*
 * Robolectric tests for small device helpers. A pre-download switch is answered through a
 * registered content provider, and a generic probe queries a provider by URI and deletes files. A
 * P2P support check is driven by the build manufacturer and a system property, and a binder client
 * writes a game-info string. Each test sets the build or provider state before calling the helper.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import com.belmeno.device.AppStoreProvider;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Before
    public void setUp() {
        AppUtil.init(RuntimeEnvironment.getApplication());
    }

    /** J4: on vivo the switch is set and read back through the app store's provider. */
    @Test
    public void preDownloadSwitchOnVivo() {
        ShadowBuild.setManufacturer("vivo");
        // The provider is registered under the authority the switch queries, so requests reach a
        // real provider instance.
        Robolectric.setupContentProvider(AppStoreProvider.class, "com.vivo.game.idle.predownload");
        assertEquals("{\"state\":true}", PreDownloadSwitch.handleRequest("{\"action\":\"setState\",\"state\":true}"));
        // A setState with no state field answers false, so the earlier true is not kept.
        assertEquals("{\"state\":false}", PreDownloadSwitch.handleRequest("{\"action\":\"setState\"}"));
        assertEquals("{\"state\":false}", PreDownloadSwitch.handleRequest("{\"action\":\"isSupport\"}"));
        assertEquals("", PreDownloadSwitch.handleRequest("{\"action\":\"other\"}"));
    }

    /** J5: a channel's provider reports support, finds a ready file by md5 and deletes it. */
    @Test
    public void genericProbeFindsAndDeletesFile() throws Exception {
        Robolectric.setupContentProvider(AppStoreProvider.class, "appstore.channel");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "predownload/pak.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "abc".getBytes());
        String c = "content://appstore.channel";
        // The arguments are positional: a name, then the authority URI, then the support, files
        // and delete URIs under the same provider.
        GenericProbe probe = new GenericProbe("store", c, c + "/support", c + "/files", c + "/delete");
        assertTrue(probe.isSupportPreDownload());
        // A hash that no file has gives the literal none, while the second hash matches the
        // written file and gives its absolute path.
        assertEquals("none", probe.getPreDownloadFilePath("0000", "ch"));
        assertEquals(file.getAbsolutePath(), probe.getPreDownloadFilePath("900150983CD24FB0D6963F7D28E17F72", "ch"));
        assertTrue(probe.deleteFiles(Collections.singletonList(file.getAbsolutePath())));
        assertFalse(file.exists());
        // With an empty authority URI support is false, even though the support URI is still set.
        assertFalse(new GenericProbe("store", "", c + "/support", "", "").isSupportPreDownload());
    }

    /** J6: P2P support on oppo depends on the system's API level against the config threshold. */
    @Test
    public void wifiP2pSupportByBrand() {
        ShadowBuild.setManufacturer("OPPO");
        // The level is read from this property on each call, so overriding it between asserts
        // changes the singleton's answer.
        ShadowSystemProperties.override("ro.build.version.oplus.api", "35");
        assertTrue(WirelessDisplayHelper.INSTANCE.canSupportWifiP2p(1));
        ShadowSystemProperties.override("ro.build.version.oplus.api", "20");
        assertFalse(WirelessDisplayHelper.INSTANCE.canSupportWifiP2p(1));
        // At level 20 the argument 1 fails but 2 passes, so the argument decides the bar the level
        // is held to.
        assertTrue(WirelessDisplayHelper.INSTANCE.canSupportWifiP2p(2));
        ShadowBuild.setManufacturer("google");
        WirelessDisplayHelper.INSTANCE.init();
        assertFalse(WirelessDisplayHelper.INSTANCE.isWirelessDisplaying());
    }

    /** J13: the data-forward client sends the game info as transaction 2 under its descriptor. */
    @Test
    public void dataForwardClientSendsGameInfo() throws Exception {
        StringBuilder got = new StringBuilder();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws when the descriptor differs, so reaching the append
                // proves the client wrote that token first.
                data.enforceInterface("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                got.append(code).append(' ').append(data.readString());
                return true;
            }
        };
        // No interface is attached to this Binder, so asInterface returns a proxy, and its
        // transact runs onTransact in the same process.
        IDataForward.Stub.asInterface(remote).updateGameInfo("{\"4\":\"1\"}");
        assertEquals("2 {\"4\":\"1\"}", got.toString());
    }
}
