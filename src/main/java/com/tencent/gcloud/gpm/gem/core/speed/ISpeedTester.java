/*
 * Contract for measuring the delay to an address and port, plus a listener for reported delays.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

public interface ISpeedTester {
    /**
     * Delay to ip:port in ms, or a negative value when it cannot be measured.
     */
    short getDelay(InetAddress ip, int port, int timeoutMS);

    void setOnDelayListener(IOnGetDelayListener l);
}
