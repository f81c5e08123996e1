/*
 * Makes random alphanumeric strings from a shared SecureRandom.
 */
package com.belmeno.mgpa.toolkit.util;

import java.security.SecureRandom;

public class AESUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random string of len letters and digits.
     */
    public static String getRandom(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each character is picked uniformly from the 62 letters and digits. len 0 gives "",
            // and a negative len makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
