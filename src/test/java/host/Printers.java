/*
 * Gives a calls file listener objects it can create by class name; each writes what it receives as
 * one line, callback <method>(<value>), e.g. callback onSwivelStateChanged(2) for state 2.
 */
package host;

import com.lge.display.DisplayManagerHelper;
import com.tencent.gcloud.gpm.gem.core.speed.IOnGetDelayListener;

/**
 * Listeners a calls file hands to the code as "new host.Printers$Name"; each prints what it gets.
 */
public final class Printers {
    /**
     * Each nested class is public and static with the implicit no-argument constructor, which
     * creating it by the binary name host.Printers$Result needs.
     */
    public static class Result implements com.sybenex.android.mop.NcCallback {
        @Override
        public void onCompleted(com.sybenex.android.mop.NcResult result) {
            System.out.println("callback onCompleted(" + result.toJsonString() + ")");
        }
    }

    public static class Swivel extends DisplayManagerHelper.SwivelStateCallback {
        @Override
        public void onSwivelStateChanged(int state) {
            System.out.println("callback onSwivelStateChanged(" + state + ")");
        }
    }

    public static class Delay implements IOnGetDelayListener {
        @Override
        public void onGetDelay(short delay) {
            System.out.println("callback onGetDelay(" + delay + ")");
        }
    }
}
