/*
 * Stand-in for the probe tool's native library and its JNI wrapper (the .so is not part of the
 * project). ping is done in Java: each packet is an InetAddress.isReachable within the timeout
 * (ICMP echo where the process may send it, else a TCP probe of the echo port); the payload's
 * size is not sent.
 */
package com.belmeno.tgpatask.transceivertool.cpp;

import java.net.InetAddress;
import java.util.Locale;

public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The round-trip times in ms, "%.3f" joined by ";", with "-1.000" for a lost packet; null when
     * the address is invalid.
     */
    public String ping(String ip, byte[] payload, int count, int intervalMs, int timeoutMs) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    Thread.sleep(intervalMs);
                    sb.append(';');
                }
                long start = System.nanoTime();
                boolean reached = address.isReachable(timeoutMs);
                sb.append(reached ? String.format(Locale.US, "%.3f", (System.nanoTime() - start) / 1e6) : "-1.000");
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
