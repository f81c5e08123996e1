package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat (AAR not served): the member the code calls,
 * forwarded to the platform.
 */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
