package com.sybenex.android.mop.ndk;

/**
 * Stand-in for the SDK's native library that holds the configuration private key (the library is
 * not part of this project). The key comes from the system property "mop.configPrivateKey"
 * (base64 of a PKCS#8 RSA private key), which the configuration server stand-in sets with the key
 * pair it creates; no key is written here. Without the property the key is null.
 */
public class BaseNdk {
    public static String getConfigPrivateKey() {
        return System.getProperty("mop.configPrivateKey");
    }
}
