/*
 * Vendor data keys, each with a numeric code and a name. VendorBridgeManager uses the name to
 * route pushes and queries, and the code is one of the reply keys VendorAbilitySwitcher looks up.
 */
package com.belmeno.mgpa.vendor;

/**
 * Data keys of the phone vendor's game service: a numeric code and a name, the name being what
 * the service and the game's callbacks use.
 */
public enum VendorKey {
    UNIQUE_ID(101, "UniqueId"),
    FrameInterpolation(102, "FrameInterpolation"),
    SuperResolution(103, "SuperResolution"),
    FREQUENCY_SIGNAL(104, "FrequencySignal"),
    FREQUENCY_LEVEL(105, "FrequencyLevel"),
    TEMPERATURE_LEVEL(106, "TemperatureLevel"),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(107, "PreDownloadServiceSwitch");

    private final int key;
    private final String keyStr;

    VendorKey(int key, String keyStr) {
        this.key = key;
        this.keyStr = keyStr;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return keyStr;
    }

    /**
     * null for a name that no key has.
     */
    public static VendorKey getByKeyStr(String keyStr) {
        // Exact, case-sensitive match; null or an unknown name gives null, and so does
        // "superresolution".
        for (VendorKey k : values()) {
            if (k.keyStr.equals(keyStr)) {
                return k;
            }
        }
        return null;
    }
}
