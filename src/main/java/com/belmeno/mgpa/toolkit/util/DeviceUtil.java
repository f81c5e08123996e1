/*
 * Reads the device maker and brand from android.os.Build.
 */
package com.belmeno.mgpa.toolkit.util;

import android.os.Build;

public class DeviceUtil {
    public static String getProductManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getProductBrand() {
        return Build.BRAND;
    }
}
