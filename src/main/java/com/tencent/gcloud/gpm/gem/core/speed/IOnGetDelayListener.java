/*
 * Receives one measured delay, as a short, from a speed tester.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

public interface IOnGetDelayListener {
    void onGetDelay(short delay);
}
