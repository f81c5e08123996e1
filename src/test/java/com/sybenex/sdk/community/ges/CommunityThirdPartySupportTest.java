/*
 * Drives CommunityThirdPartySupport's speech, voice recording and permission calls on the device
 * that Host.start sets up, and checks each one against the native callbacks gathered in
 * Natives.calls. setUp initialises PurpleCommunityCore with the host's game activity and then
 * empties Natives.calls, so each test compares only what its own steps caused. Steps that need the
 * system to act are followed by Host.settle. Host.settle runs the main looper, answers a new
 * speech engine's init, and delivers permission and service work.
 */
package com.sybenex.sdk.community.ges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.sybenex.sdk.community.PurpleCommunityCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import host.Host;
import host.Natives;

@RunWith(RobolectricTestRunner.class)
public class CommunityThirdPartySupportTest {
    private final CommunityThirdPartySupport support = new CommunityThirdPartySupport();

    @Before
    public void setUp() {
        // Host.start also installs the single voice en-us-x-local and a microphone source, which
        // recordsWaveFile then replaces with its own.
        PurpleCommunityCore.initialize(Host.start(), "app-1", "", "1.0", "{}", null, null);
        // Cleared after initialize, so nothing that initialisation reports is part of the expected
        // lists below.
        Natives.calls.clear();
    }

    /** The engine starts speech, picks a voice, speaks with a key and stops; every event reaches native. */
    @Test
    public void speaksWithTheChosenVoice() {
        support.initTTS();
        Host.settle(); // the host's device binds the speech service
        // Taken after settle, so this is the instance that settle answered with SUCCESS. Its
        // shadow is read at the end for the spoken text and the stop and shutdown flags.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Quality and latency 300 are Voice.QUALITY_NORMAL and Voice.LATENCY_NORMAL, the values
        // Host.start gave the voice. requiresNetwork is false as it was created.
        assertEquals("[{\"name\":\"en-us-x-local\",\"locale\":\"en-US\",\"quality\":300,\"latency\":300,\"requiresNetwork\":false}]", support.getVoicesTTS());
        support.setVoiceTTS("en-us-x-local");
        // An unknown name keeps the voice chosen on the line above. It reports onError with an
        // empty key, code -1 and the missing name, as the expected list shows.
        support.setVoiceTTS("missing");
        assertTrue(support.getVoiceTTS().contains("\"name\":\"en-us-x-local\""));
        support.startTTS("k1", "안녕하세요");
        support.stopTTS();
        support.destroyTTS();
        Host.settle();
        // The order is init, the successful set, the failed set, then start and done for utterance
        // k1. stopTTS and destroyTTS add no callback of their own.
        assertEquals(Arrays.asList("CommunityThirdPartySupport.nativeTTSOnInit()", "CommunityThirdPartySupport.nativeTTSOnSetVoice()",
                "CommunityThirdPartySupport.nativeTTSOnError(, -1, Voice not available : missing)",
                "CommunityThirdPartySupport.nativeTTSOnStart(k1)", "CommunityThirdPartySupport.nativeTTSOnDone(k1)"), Natives.calls);
        assertEquals("안녕하세요", shadowOf(tts).getLastSpokenText());
        assertTrue(shadowOf(tts).isStopped() && shadowOf(tts).isShutdown());
        // After destroyTTS no voice is reported, so getVoiceTTS gives an empty string.
        assertEquals("", support.getVoiceTTS());
    }

    /** The microphone's bytes, however few each read gives, end up after a mono 16-bit WAV header. */
    @Test
    public void recordsWaveFile() throws Exception {
        // Each read writes 100 bytes of value 7 at the requested offset and reports 100, whatever
        // size was asked. The recorder therefore has to keep appending short reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + 100, (byte) 7);
                try {
                    // The 5 ms pause paces the reads, so the 200 ms wait below yields some whole
                    // reads rather than an unbounded stream.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return 100;
            }
        });
        File wav = File.createTempFile("voice", ".wav");
        support.startVoiceRecord(wav.getPath());
        Host.settle();
        // A real-time wait, so that reads happen before the recording is checked and stopped.
        Thread.sleep(200);
        assertTrue(support.isVoiceRecord());
        support.stopVoiceRecord();
        Host.settle();
        assertEquals(List.of("CommunityThirdPartySupport.nativeVoiceRecordResult(" + wav.getPath() + ")"), Natives.calls);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size at offset 4 is the file length minus the 8 bytes of the RIFF id and size
        // field. For example, a 1044-byte file holds 1036.
        assertEquals(bytes.length - 8, header.getInt(4));
        // Offset 22 is the channel count, 1 for mono.
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Byte rate is 16000 samples × 1 channel × 2 bytes = 32000, and block align at 32 is 1 × 2
        // = 2.
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        // The data chunk size at 40 is everything after the 44-byte header.
        assertEquals(bytes.length - 44, header.getInt(40));
        // The data is made of whole 100-byte reads, so its length is a positive multiple of 100.
        assertTrue(bytes.length > 44 && (bytes.length - 44) % 100 == 0);
        for (int i = 44; i < bytes.length; i++) assertEquals(7, bytes[i]);
    }

    /** A permission not yet granted is asked of the user; one already granted is answered at once. */
    @Test
    public void asksForPermissions() {
        // The first request is denied by the user with answerPermissions(false), which gives the
        // first false.
        support.requestRecordAudioFilePermissions();
        Host.settle();
        Host.answerPermissions(false);
        // This request is asked of the user again and granted below, giving the first true.
        support.requestRuntimePermission("android.permission.RECORD_AUDIO");
        Host.settle();
        Host.answerPermissions(true);
        // The grant above was also recorded on the application, so this request is answered at
        // once, without settle or a user answer, giving the second true.
        support.requestRuntimePermission("android.permission.RECORD_AUDIO");
        assertEquals(Arrays.asList("CommunityThirdPartySupport.nativeRequestPermissionsResult(false)",
                "CommunityThirdPartySupport.nativeRequestPermissionsResult(true)",
                "CommunityThirdPartySupport.nativeRequestPermissionsResult(true)"), Natives.calls);
    }
}
