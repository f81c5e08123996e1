/*
 * Drives CommunityLiveSupport against a local media server, recording every native callback in
 * Natives.calls so tests can check their order and arguments. setUp starts a fresh server on a
 * free port and clears the recorded calls so one test's callbacks do not leak into the next. The
 * tests cover a voice chat from join to stop, stopping while still joining, join errors, and the
 * mic, speaker and sensitivity flags held outside a room.
 */
package com.sybenex.sdk.community.ges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import host.Natives;
import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityLiveSupportTest {
    private static final String NAME = "CommunityLiveSupport.";
    private final CommunityLiveSupport support = new CommunityLiveSupport();
    private String url;

    @Before
    public void setUp() throws Exception {
        url = MediaServer.start(0);
        Host.start();
        Natives.calls.clear();
    }

    @After
    public void tearDown() {
        MediaServer.stop();
    }

    /** A voice chat joins with the chosen settings (the shared voice settings too), relays data, reports stats and stops. */
    @Test
    public void voiceChat() throws Exception {
        support.setEffect(2);
        support.setAutoGainControl(false);
        support.setUseDenoiseFilter(true);
        support.setUseFilter(true);
        support.setFactor(0.5f);
        support.setGain(2.5f);
        // The two flags are mic off and speaker on, as the peer JSON shows. Effect 2 is sent as
        // "ECHO", and input sensitivity keeps its -50 default.
        support.startVoiceChat(url, "room-1", false, true);
        Natives.await(1);
        assertTrue(support.isStarted());
        JSONObject peer = new JSONObject(MediaServer.peers("room-1")).getJSONObject("peer-1");
        assertEquals("{\"kind\":\"voice_chat\",\"mic\":false,\"speaker\":true,\"auto_gain_control\":false,\"input_sensitivity\":-50,\"effect\":\"ECHO\",\"use_denoise_filter\":true,\"use_filter\":true,\"factor\":0.5,\"gain\":2.5}", peer.toString());
        assertEquals(1, MediaServer.send("room-1", "peer-9", "p|q"));
        Natives.await(3);
        support.stopMediaRoom();
        List<String> calls = Natives.await(4);
        assertEquals(NAME + "nativeMediaRoomOnStarted()", calls.get(0));
        assertTrue(calls.contains(NAME + "nativeOnReceiveDataChannel(peer-9, p|q)"));
        // Some stats report must mention the voice connection as active. If none does, the whole
        // call list becomes the failure message.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith(NAME + "nativeOnReceiveStatsReports(") && c.contains("Conn-voice_chat-0; ActiveConnection=true")));
        // The first recorded call is the start and the last is the stop, whatever arrives between.
        assertEquals(NAME + "nativeMediaRoomOnStopped()", calls.get(calls.size() - 1));
        assertFalse(support.isStarted());
    }

    /** A room stopped while it is still joining leaves the server once the join is answered. */
    @Test
    public void stopWhileJoiningLeavesTheRoom() throws Exception {
        support.startVoiceChat(url, "room-3");
        support.stopMediaRoom();
        Host.settle();
        // Waits for the join answer to come back, after which the room is left and the server
        // holds no peers for room-3.
        Thread.sleep(1000);
        assertEquals("{}", MediaServer.peers("room-3"));
    }

    /** Watching needs a broadcast; a server that can't be reached fails the join too. */
    @Test
    public void joinErrors() throws Exception {
        support.startVideoWatching(url, "room-2");
        Natives.await(1);
        support.startScreenShare("http://127.0.0.1:1", "room-2");
        List<String> calls = Natives.await(2);
        // Calls come in start order. Watching a room with no broadcast gets 404 from the server,
        // and port 1 gives code -1 with the ConnectException.
        assertEquals(NAME + "nativeMediaRoomOnError(SIGNALING, " + url + ", 404, no broadcast)", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith(NAME + "nativeMediaRoomOnError(SIGNALING, http://127.0.0.1:1, -1, java.net.ConnectException"));
    }

    /** Mic and speaker flags are kept until a stop resets them; sensitivity needs a room. */
    @Test
    public void flagsAndSensitivity() {
        support.setEnableMic(false);
        support.setEnableSpeaker(false);
        support.setAudioInputSensitivity(-20);
        Host.settle();
        // No room is running, so the -20 is not applied and the default -50 remains.
        assertEquals(-50, support.getAudioInputSensitivity());
        assertFalse(support.isEnabledMic() || support.isEnabledSpeaker());
        support.stopMediaRoom();
        Host.settle();
        assertTrue(support.isEnabledMic() && support.isEnabledSpeaker());
    }
}
