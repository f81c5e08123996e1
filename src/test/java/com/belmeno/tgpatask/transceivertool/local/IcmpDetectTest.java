/*
 * Tests the ICMP local task two ways: sent as game data through CallbackDispatcher once the config
 * turns the transceiver on, and called directly on IcmpDetect. Results come back asynchronously as
 * JSON holding a localTaskApi object, so each test waits on a blocking queue for up to 10 s.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertEquals;

import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.ConfigParser;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IcmpDetectTest {

    /** J15 (and J9's transceiver observer): the game asks for a ping of 127.0.0.1 and gets the result. */
    @Test
    public void pingTaskFromGameData() throws Exception {
        AppUtil.init(RuntimeEnvironment.getApplication());
        // The features are switched on and the callback set before the request, so its result has
        // somewhere to go.
        new ConfigParser().parse("{\"features\":{\"transceiver\":true,\"transceiverSignalpipe\":true}}");
        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        CallbackDispatcher.getInstance().setCallback((key, json) -> results.add(json));
        CallbackDispatcher.getInstance().updateGameData(KogKey.TRANSCEIVER.getKey(),
                "{\"cmd\":\"icmp\",\"param\":{\"host\":\"127.0.0.1\",\"count\":\"2\",\"timeout\":\"500\"}}");
        JSONObject task = new JSONObject(results.poll(10, TimeUnit.SECONDS)).getJSONObject("localTaskApi");
        assertEquals(0, task.getInt("code"));
        // Both pings to the loopback host come back, so two packets are received and the loss rate
        // is 0.0.
        assertEquals("2", task.getJSONObject("data").getString("rece_pkg"));
        assertEquals("0.0", task.getJSONObject("data").getString("pkg_loss_rate"));
    }

    /** Parameters out of range are refused at once; a name that does not resolve is a DNS error. */
    @Test
    public void badParamsAndUnresolvableHost() throws Exception {
        TransceiverManager.getInstance().init(RuntimeEnvironment.getApplication());
        LocalTaskParam param = new LocalTaskParam();
        param.cmd = "icmp";
        param.param.put("host", "127.0.0.1");
        param.param.put("count", "201");
        // A count of 201 is out of range, so the error is the return value and no callback is
        // needed, which is why null is passed.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), new IcmpDetect().exceuteLocalTask(param, "u", null));

        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        HashMap<String, String> args = new HashMap<>();
        args.put("host", "no-such-host.invalid");
        // The whole map is replaced, so count and timeout are absent and the 201 no longer
        // applies.
        param.param = args;
        // The call itself succeeds; the DNS failure arrives later through the callback, since the
        // .invalid domain is reserved and never resolves.
        assertEquals(ErrorCode.SUCCESS.getKey(), new IcmpDetect().exceuteLocalTask(param, "u", results::add));
        JSONObject task = new JSONObject(results.poll(10, TimeUnit.SECONDS)).getJSONObject("localTaskApi");
        assertEquals(ErrorCode.ERROR_DATA_DNS_PARSE.getKey(), task.getInt("code"));
    }
}
