/*
 * Builds the fixed thread names used for the SDK's worker threads once, when the class loads. Each
 * name is a shared prefix joined to a role suffix, so all five share the same leading tag.
 */
package com.belmeno.mgpa.gradish;

import java.util.Locale;

/**
 * 子线程名字
 */
public abstract class ModuleNames {

    public static final String initHandlerName;
    public static final String mainHandlerName;
    public static final String subHandlerName;
    public static final String spaCollectorName;
    public static final String socket2VendorName;

    static {
        String sdkPrefix = "tgpa";
        // Locale.ENGLISH keeps the formatting independent of the device locale; for example the
        // prefix "tgpa" with "%s_Init" yields "tgpa_Init".
        initHandlerName = String.format(Locale.ENGLISH, "%s_Init", sdkPrefix);
        mainHandlerName = String.format(Locale.ENGLISH, "%s_MainHandler", sdkPrefix);
        subHandlerName = String.format(Locale.ENGLISH, "%s_SubHandler", sdkPrefix);
        spaCollectorName = String.format(Locale.ENGLISH, "%s_SpaCollector", sdkPrefix);
        socket2VendorName = String.format(Locale.ENGLISH, "%s_Socket2Vendor", sdkPrefix);
    }
}
