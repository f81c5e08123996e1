package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Stand-in for the relocated ContextCompat helper (not served by a reachable registry): its two
 * static members, forwarded to the platform.
 */
public class CompatHelper {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
