/*
 * Replaces CommunityLiveSupport's instance native methods under Robolectric; each builds one line,
 * CommunityLiveSupport.<method>(<args>), and hands it to Natives.print, which keeps it in
 * Natives.calls for await and prints it with native before it.
 */
package host;

import com.sybenex.sdk.community.ges.CommunityLiveSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of CommunityLiveSupport's native methods: prints each call (stats on one line). */
@Implements(CommunityLiveSupport.class)
public class ShadowCommunityLiveSupport {
    private static final String NAME = "CommunityLiveSupport.";

    @Implementation
    protected void nativeMediaRoomOnError(String domain, String uri, int err, String message) {
        Natives.print(NAME + "nativeMediaRoomOnError(" + domain + ", " + uri + ", " + err + ", " + message + ")");
    }

    @Implementation
    protected void nativeMediaRoomOnStarted() {
        Natives.print(NAME + "nativeMediaRoomOnStarted()");
    }

    @Implementation
    protected void nativeMediaRoomOnStopped() {
        Natives.print(NAME + "nativeMediaRoomOnStopped()");
    }

    @Implementation
    protected void nativeOnReceiveDataChannel(String peerId, String rawData) {
        Natives.print(NAME + "nativeOnReceiveDataChannel(" + peerId + ", " + rawData + ")");
    }

    @Implementation
    protected void nativeOnReceiveStatsReports(String encoderStat, String bweStat, String connectionStat, String videoSendStat, String videoRecvStat) {
        // The five stats are joined with " | ", then every newline in the whole line becomes "; ",
        // so a multi-line report stays one printed line: encoderStat "a\nb" with the others "x"
        // ends in (a; b | x | x | x | x).
        Natives.print((NAME + "nativeOnReceiveStatsReports(" + String.join(" | ", encoderStat, bweStat, connectionStat, videoSendStat, videoRecvStat) + ")").replace("\n", "; "));
    }
}
