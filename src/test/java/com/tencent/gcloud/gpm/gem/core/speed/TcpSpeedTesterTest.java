/*
 * Checks that TcpSpeedTester returns the loopback connect delay as a short and passes the same
 * value to its delay listener. Once the port is closed, both the return value and the listener get
 * FAILED.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class TcpSpeedTesterTest {
    /** The listener gets the connect time to an open port, and -1 for a closed one. */
    @Test
    public void reportsDelayOrFailure() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        List<Short> heard = new ArrayList<>();
        TcpSpeedTester tester = new TcpSpeedTester();
        // The listener collects every reported delay in order.
        tester.setOnDelayListener(heard::add);
        int port;
        // Port 0 picks a free port. The backlog of 50 lets the connect complete without an accept.
        try (ServerSocket server = new ServerSocket(0, 50, loopback)) {
            port = server.getLocalPort();
            short delay = tester.getDelay(loopback, port, 1000);
            assertTrue(delay >= 0);
            assertEquals(Short.valueOf(delay), heard.get(0));
        }
        // The server closed at the end of the try, so the same port now refuses the connection and
        // the second listener value is FAILED.
        assertEquals(TcpSpeedTester.FAILED, tester.getDelay(loopback, port, 1000));
        assertEquals(Short.valueOf(TcpSpeedTester.FAILED), heard.get(1));
    }
}
