/*
 * Groups the logging and device-info hooks that VendorBridgeManager.setProxyUtils receives; its
 * log output goes through LogTool.debug.
 */
package com.belmeno.mgpa.vendor;

/**
 * What the vendor bridges use from the SDK.
 */
public interface IVendorBridge {

    interface LogTool {
        void debug(String msg);

        void error(String msg);

        boolean isDebugMode();

        void print(String msg);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
