package androidx.core.content;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Stand-in for androidx.core's ContextCompat (AAR not served): the members the code calls,
 * forwarded to the platform.
 */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Needs API 26; androidx falls back to startService below it.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
