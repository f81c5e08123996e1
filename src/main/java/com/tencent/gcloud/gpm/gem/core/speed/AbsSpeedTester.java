/*
 * Template for delay probes: getDelay runs the subclass's getDelayInternal, passes the result to
 * the optional listener, then returns the same value.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

abstract class AbsSpeedTester implements ISpeedTester {

    private IOnGetDelayListener mOnGetDelayListener;

    @Override
    public short getDelay(InetAddress ip, int port, int timeoutMS) {
        short time = getDelayInternal(ip, port, timeoutMS);

        if( mOnGetDelayListener != null ) {
            mOnGetDelayListener.onGetDelay(time);
        }
        return time;
    }

    /**
     * This gives monotonic milliseconds from nanoTime, so it is useful only for differences; for
     * example, 2,500,000,000 ns gives 2500.
     */
    protected long getCurrentTimeMills() {
        return System.nanoTime() / (1000 * 1000);
    }

    protected abstract short getDelayInternal(InetAddress ip, int port, int timeoutMs);

    @Override
    public void setOnDelayListener(IOnGetDelayListener l) {
        mOnGetDelayListener = l;
    }
}
