/*
 * Exposes the device's Android SDK level as a constant read once when the class loads.
 */
package com.jalnovel.gcloud.gem.utils;

import android.os.Build;

public final class Hardware {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
