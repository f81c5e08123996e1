/*
 * Shared state of the network probe tool: init stores the application context, and
 * refreshNetworkInfo classifies the active network from its capabilities. Both fields are
 * volatile, so a value written on one thread is seen by the others.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

/**
 * The probe tool's state: the app context (null until init) and the current network type.
 */
public class TransceiverManager {
    private static final TransceiverManager INSTANCE = new TransceiverManager();
    private volatile Context appContext;
    private volatile String networkType = "none";

    public static TransceiverManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // A null context is ignored, keeping any context set before.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Notes whether probes go out over Wi-Fi, cellular or nothing.
     */
    public void refreshNetworkInfo() {
        // Read once into a local, so a concurrent init cannot swap the context midway.
        Context context = appContext;
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            networkType = "none";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            networkType = "wifi";
        } else {
            networkType = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
        }
        LogUtil.i(ConfigConsts.LOG_TAG, "network: " + networkType);
    }
}
