package android.os;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for LG's power manager (part of LG's framework, a device that is not here). There is no
 * cover screen to keep on, so it only logs the request.
 */
public final class LGPowerManager {
    private static LGPowerManager instance;

    public static synchronized LGPowerManager getInstance(Context context) {
        if (instance == null) instance = new LGPowerManager();
        return instance;
    }

    public void keepCoverOnWhenFlipped(boolean keepOn) {
        Log.i("LGPowerManager", "keepCoverOnWhenFlipped " + keepOn);
    }
}
