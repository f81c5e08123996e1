/*
 * Replaces CommunityThirdPartySupport's instance native methods for permission, text-to-speech and
 * voice-recording results; each builds one line and hands it to Natives.print, which keeps it in
 * Natives.calls and prints it.
 */
package host;

import com.sybenex.sdk.community.ges.CommunityThirdPartySupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of CommunityThirdPartySupport's native methods: prints each call. */
@Implements(CommunityThirdPartySupport.class)
public class ShadowCommunityThirdPartySupport {
    private static final String NAME = "CommunityThirdPartySupport.";

    @Implementation
    protected void nativeRequestPermissionsResult(boolean granted) {
        Natives.print(NAME + "nativeRequestPermissionsResult(" + granted + ")");
    }

    @Implementation
    protected void nativeTTSOnDone(String params) {
        Natives.print(NAME + "nativeTTSOnDone(" + params + ")");
    }

    @Implementation
    protected void nativeTTSOnError(String params, int errorCode, String errorMsg) {
        // Arguments appear in declaration order, joined by ", ": nativeTTSOnError("p", 3, "busy")
        // gives CommunityThirdPartySupport.nativeTTSOnError(p, 3, busy). Unlike the stats line of
        // the live-support shadow, newlines are kept, so a multi-line argument prints over several
        // lines yet is one entry in Natives.calls.
        Natives.print(NAME + "nativeTTSOnError(" + params + ", " + errorCode + ", " + errorMsg + ")");
    }

    @Implementation
    protected void nativeTTSOnInit() {
        Natives.print(NAME + "nativeTTSOnInit()");
    }

    @Implementation
    protected void nativeTTSOnSetVoice() {
        Natives.print(NAME + "nativeTTSOnSetVoice()");
    }

    @Implementation
    protected void nativeTTSOnStart(String params) {
        Natives.print(NAME + "nativeTTSOnStart(" + params + ")");
    }

    @Implementation
    protected void nativeVoiceRecordError(int errorCode, String errorMsg) {
        Natives.print(NAME + "nativeVoiceRecordError(" + errorCode + ", " + errorMsg + ")");
    }

    @Implementation
    protected void nativeVoiceRecordResult(String filePath) {
        Natives.print(NAME + "nativeVoiceRecordResult(" + filePath + ")");
    }
}
