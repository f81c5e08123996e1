package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat (an AAR that no reachable registry serves): the
 * members this project calls, forwarded to the platform.
 */
public class ActivityCompat {
    /**
     * Skips androidx's check for null or empty permission names.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
