/*
 * Its Stub gives null for any binder without a local IDisplayManagerEx, where an AIDL-generated
 * Stub would wrap a remote binder in a proxy.
 */
package android.hardware.display;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lge.display.DisplayManagerHelper.CoverDisplayCallback;
import com.lge.display.DisplayManagerHelper.SubDisplayCallback;

/**
 * Stand-in for LG's extended display manager interface (part of LG's framework, a device that is
 * not here). Only the display service of an LG device speaks it, so asInterface answers a local
 * implementation and otherwise null: callers then see no LG display manager.
 */
public interface IDisplayManagerEx extends IInterface {
    void registerCoverDisplayEnabledCallback(CoverDisplayCallback callback) throws RemoteException;

    void unregisterCoverDisplayEnabledCallback(CoverDisplayCallback callback) throws RemoteException;

    void registerSubDisplayCallback(String packageName, SubDisplayCallback callback) throws RemoteException;

    void unregisterSubDisplayCallback(String packageName) throws RemoteException;

    int getCoverDisplayState() throws RemoteException;

    void setWideScreenMode(boolean isWideScreen) throws RemoteException;

    boolean getWideScreenMode() throws RemoteException;

    abstract class Stub extends Binder implements IDisplayManagerEx {
        private static final String DESCRIPTOR = "android.hardware.display.IDisplayManagerEx";

        public static IDisplayManagerEx asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDisplayManagerEx ? (IDisplayManagerEx) local : null;
        }
    }
}
