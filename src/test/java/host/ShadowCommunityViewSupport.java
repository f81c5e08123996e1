/*
 * Shadows CommunityViewSupport's static native callback the same way: params x is kept in
 * Natives.calls as CommunityViewSupport.CommunityViewSupportCallback(x) and printed.
 */
package host;

import com.sybenex.sdk.community.ges.CommunityViewSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of CommunityViewSupport's native method: prints each call. */
@Implements(CommunityViewSupport.class)
public class ShadowCommunityViewSupport {
    @Implementation
    protected static void CommunityViewSupportCallback(String params) {
        Natives.print("CommunityViewSupport.CommunityViewSupportCallback(" + params + ")");
    }
}
