/*
 * Names the bridge kinds by the lowercase strings that getTypeByStr matches. isSocket marks the
 * three types VendorBridgeManager can connect, and NONE is the not-connected state.
 */
package com.belmeno.mgpa.vendor;

/**
 * The kinds of vendor game service a bridge can talk to; the names are those of the cloud bridge
 * list.
 */
public enum VendorBridgeType {
    NONE("none"),
    SOCKET("socket"),
    KOGSOCKET("kogsocket"),
    VIVO_SOCKET("vivosocket"),
    VIVO_BINDER("vivo"),
    VIVO_KOG_BINDER("vivokog"),
    OPPO("oppo"),
    OPPO_COSA("oppocosa"),
    XIAOMI("xiaomi"),
    SAMSUNG_INTERNATIONAL("samsung"),
    SAMSUNG2("samsung2"),
    HUAWEI("huawei"),
    KOG_HUAWEI("koghuawei");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * NONE for an unknown name; case is ignored.
     */
    public static VendorBridgeType getTypeByStr(String name) {
        for (VendorBridgeType type : values()) {
            // equalsIgnoreCase returns false for null, so a null name gives NONE; e.g. "OPPO"
            // gives OPPO.
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * Bridges over the vendor's local socket service.
     */
    boolean isSocket() {
        // Package-private, so only the vendor package decides which types may send and query.
        return this == SOCKET || this == KOGSOCKET || this == VIVO_SOCKET;
    }
}
