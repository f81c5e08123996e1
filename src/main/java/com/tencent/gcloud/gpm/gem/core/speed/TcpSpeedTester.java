/*
 * Implements the delay check as a timed TCP connect; the socket is closed straight away and no
 * data is sent.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the delay as the time a TCP connect to ip:port takes. A refused, unreachable or timed
 * out connect gives FAILED.
 */
public final class TcpSpeedTester extends AbsSpeedTester {
    public static final short FAILED = -1;

    @Override
    protected short getDelayInternal(InetAddress ip, int port, int timeoutMs) {
        long start = getCurrentTimeMills();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
        } catch (IOException e) {
            return FAILED;
        }
        // The cap keeps the short cast from wrapping: 40000 would become -25536, which would look
        // like a failed measurement.
        return (short) Math.min(getCurrentTimeMills() - start, Short.MAX_VALUE);
    }
}
