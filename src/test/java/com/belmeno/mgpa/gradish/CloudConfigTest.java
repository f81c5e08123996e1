/*
 * Robolectric tests of the cloud config path. A scene report to CloudConfigUpdater starts a
 * download from a test CloudConfigServer, and the parsed document lands in GlobalConfig, where
 * other components read their switches. setUp points the stored config URL at a freshly started
 * server. It also resets GlobalConfig's data and the updater's static timing and request counter,
 * which would otherwise carry over between tests. The three tests cover a successful load, a
 * failed load with no quick retry, and a parse that must change nothing.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belmeno.cloud.CloudConfigServer;
import com.belmeno.mgpa.foldscreen.cloud.FoldScreenCloudData;
import com.belmeno.mgpa.function.BiLinkHelper;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    @Before
    public void setUp() {
        System.setProperty("belmeno.config.port", "0");
        AppUtil.init(RuntimeEnvironment.getApplication());
        SharedPrefUtil.put("cloud_config_url", CloudConfigServer.start());
        GlobalConfig.getInstance().configData = null;
        CloudConfigUpdater.lastCheckTime = 0;
        CloudConfigUpdater.requestCount = 0;
    }

    /** J8 and J7: the main-UI scene loads the game's config from the server; the fold-screen flags read it. */
    @Test
    public void sceneChangeLoadsCloudConfig() throws Exception {
        new CloudConfigUpdater().onKeyValueData(KogKey.SCENE.getKey(), SceneID.MAIN_UI.getSceneID());
        // The load is asynchronous: this polls every 50 ms, at most 100 times (about 5 s), until
        // configData appears.
        for (int i = 0; i < 100 && GlobalConfig.getInstance().configData == null; i++) Thread.sleep(50);

        // configData only signals completion; the values are checked on the parsed config.
        GlobalConfig.Config config = GlobalConfig.getInstance().config;
        assertEquals(3000, config.vendorConfig.govThermalInterval);
        assertEquals("[vivo, socket]", String.valueOf(config.bridgeList.getBridgeNames()));
        assertTrue(config.filter.isForbidden("18", "any"));
        assertTrue(config.filter.isForbidden("4", "9"));
        assertFalse(config.filter.isForbidden("4", "1"));
        assertEquals("101", config.sceneTransformer.transform("1"));
        assertTrue(BiLinkHelper.isFuncOpen());
        assertEquals("1|1|1|1|1|0|1|0|0|0|0|0|1|0", DataRecorder.getCloudFuncOpenListStr());
        // load() runs after the config has arrived, so it reads the new values.
        FoldScreenCloudData.INSTANCE.load();
        assertTrue(FoldScreenCloudData.INSTANCE.isFeatureOpen());
        assertTrue(FoldScreenCloudData.INSTANCE.isFoldDeviceInCloud());
    }

    /** Without a config on the server nothing is applied, and a retry within 30 s is not sent. */
    @Test
    public void failedLoadKeepsNoConfigAndWaitsBeforeRetry() throws Exception {
        // Overrides the URL from setUp with a path the server serves no config for.
        SharedPrefUtil.put("cloud_config_url", CloudConfigServer.start() + "/missing");
        CloudConfigUpdater updater = new CloudConfigUpdater();
        updater.onKeyValueData(KogKey.SCENE.getKey(), SceneID.SCENE_LOAD.getSceneID());
        updater.onKeyValueData(KogKey.SCENE.getKey(), SceneID.MAIN_UI.getSceneID());
        updater.onKeyValueData(KogKey.FPS.getKey(), SceneID.MAIN_UI.getSceneID());
        // A fixed wait gives the asynchronous request time to fail, since there is no success to
        // poll for.
        Thread.sleep(500);
        assertEquals(1, CloudConfigUpdater.requestCount);
        assertNull(GlobalConfig.getInstance().configData);
    }

    /** A document that fails in any section changes nothing. */
    @Test
    public void invalidConfigChangesNothing() {
        GlobalConfig.Config before = GlobalConfig.getInstance().config;
        // Starting from false makes any partial apply of the features section show up as true.
        DataRecorder.FeatureStatus.sceneToVendor = false;
        assertEquals(ResultCode.VMP_PARSE_ERROR,
                new ConfigParser().parse("{\"features\":{\"sceneToVendor\":true},\"filter\":{\"4\":\"9\"}}"));
        // assertSame shows that the Config object was not even replaced.
        assertSame(before, GlobalConfig.getInstance().config);
        assertFalse(DataRecorder.FeatureStatus.sceneToVendor);
        assertNull(GlobalConfig.getInstance().configData);
    }
}
