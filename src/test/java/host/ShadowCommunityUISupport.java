/*
 * Shadows CommunityUISupport's static native callback: params x is kept in Natives.calls as
 * CommunityUISupport.CommunityUISupportCallback(x) and printed with native before it.
 */
package host;

import com.sybenex.sdk.community.ges.CommunityUISupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of CommunityUISupport's native method: prints each call. */
@Implements(CommunityUISupport.class)
public class ShadowCommunityUISupport {
    @Implementation
    protected static void CommunityUISupportCallback(String params) {
        Natives.print("CommunityUISupport.CommunityUISupportCallback(" + params + ")");
    }
}
