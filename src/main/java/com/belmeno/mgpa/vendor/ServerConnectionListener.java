/*
 * Callbacks from VendorBridgeManager. They carry the connect outcome from
 * checkAvailableVendorBridge, pushed data split by whether VendorKey.getByKeyStr knows the name,
 * and a broken connection.
 */
package com.belmeno.mgpa.vendor;

/**
 * Hears how the connection to the vendor's game service goes, and what the service pushes.
 */
public interface ServerConnectionListener {
    /**
     * After onConnectSuccess, once the bridge is ready for data.
     */
    void onConnectFinished();

    /**
     * Data under a name that no VendorKey has.
     */
    void onUpdatePhoneInfo(String key, String value);

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onConnectSuccess(VendorBridgeType type);

    /**
     * No bridge of the list could connect.
     */
    void onConnectFail();

    void onConnectionBroken();
}
