/*
 * Runs the vendor bridge against a socket service started in the test. The config enables scene
 * forwarding, filtering and transform. Game data sent through CallbackDispatcher reaches the
 * service, and the service's temperature pushes come back to the game callback. Config and
 * callback are set before VendorBridgeHelper.init, and each step that crosses threads is awaited.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.device.VendorGameService;
import com.belmeno.mgpa.superframe.SuperFrameErrorCode;
import com.belmeno.mgpa.superframe.service.ServiceManager;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.vendor.VendorBridgeType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VendorBridgeTest {
    /**
     * Callbacks arrive on other threads while the test reads the list, so a copy-on-write list
     * avoids concurrent modification.
     */
    private final List<String> toGame = new CopyOnWriteArrayList<>();

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 60 times at 50 ms, about 3 s, and returns quietly on timeout, so the next
        // assertion reports the failure.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Thread.sleep(50);
    }

    /**
     * J1-J3 and J9: the bridge connects to the vendor's socket service, game data goes there
     * filtered and transformed, the service's pushes reach the game, and abilities are switched.
     */
    @Test
    public void vendorBridgeBothWays() throws Exception {
        System.setProperty("belmeno.vendor.port", "0");
        AppUtil.init(RuntimeEnvironment.getApplication());
        // The address the service returns is stored under vendor_socket_address before the bridge
        // is initialised.
        SharedPrefUtil.put("vendor_socket_address", VendorGameService.start());
        assertEquals(ResultCode.VMP_SUCCESS, new ConfigParser().parse("{\"features\":{\"sceneToVendor\":true,"
                + "\"sceneTransform\":true,\"heavyThreadBind\":true,\"superResolution\":true},\"bridgeList\":[\"oppo\",\"socket\"],"
                + "\"filter\":{\"4\":[\"9\"]},\"sceneTransform\":{\"1\":\"101\"},\"vendor\":{\"govThermalInterval\":60000}}"));
        CallbackDispatcher.getInstance().setCallback((key, json) -> toGame.add(key + " " + json));

        VendorBridgeHelper.init();
        await(VendorBridgeHelper::isConnected);
        assertEquals(VendorBridgeType.SOCKET, VendorBridgeHelper.getVendorType());

        CallbackDispatcher.getInstance().updateGameData(KogKey.SCENE.getKey(), "1");
        // Scene 9 is listed in the filter for key 4, and scene 1 is turned into 101 by
        // sceneTransform, so the service should hold 4=101.
        CallbackDispatcher.getInstance().updateGameData(KogKey.SCENE.getKey(), "9");
        CallbackDispatcher.getInstance().updateGameData(KogKey.THREAD_MATCH_RULES.getKey(), "{\"heavy\":[\"\"]}");
        await(() -> VendorGameService.gameInfo().contains("14="));
        assertTrue(VendorGameService.gameInfo(), VendorGameService.gameInfo().contains("4=101"));

        // thermal: a change is sent, a repeat and a change within the interval are not
        VendorGameService.pushTemperature(3);
        await(() -> !toGame.isEmpty());
        VendorGameService.pushTemperature(3);
        VendorGameService.pushTemperature(1);
        // The sleep gives any push that got through time to arrive, so the single entry shows both
        // later pushes were held back.
        Thread.sleep(300);
        assertEquals("[VENDOR {\"TemperatureLevel\":\"3\",\"FrequencySignal\":\"2\",\"FrequencyLevel\":\"2\"}]", toGame.toString());

        assertFalse(VendorBridgeHelper.getUniqueId().isEmpty());
        assertEquals("{\"state\":false}", VendorBridgeHelper.getPreDownloadSwitch("{\"action\":\"setState\",\"state\":false}"));
        assertEquals(SuperFrameErrorCode.SUCCESS.getCode(), ServiceManager.INSTANCE.setAbilityState(2, 1));
        assertEquals(1, ServiceManager.INSTANCE.getAbilityState(2));
        assertEquals(SuperFrameErrorCode.VENDOR_ABILITY_UNKNOWN.getCode(), ServiceManager.INSTANCE.isSupported(7));
    }
}
