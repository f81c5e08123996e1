package com.lge.systemservice.core;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LG's "postureservice" system service (a device that is not here). The host or a
 * test registers it with ServiceManager.addService("postureservice", new PostureService()). It
 * answers as a service in another process does: queryLocalInterface gives null, so callers reach
 * it through IPostureManager.Stub's Proxy and onTransact. The position a sensor reports is taken
 * as the swivel state, and each registered callback is told of it.
 */
public class PostureService extends IPostureManager.Stub {
    private final List<IPostureStateCallback> callbacks = new ArrayList<>();
    private int swivelState = PostureManager.SWIVEL_NORMAL;

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public synchronized void calculateSwivelState(int position) throws RemoteException {
        swivelState = position;
        for (IPostureStateCallback callback : new ArrayList<>(callbacks)) {
            callback.onSwivelStateChanged(position);
        }
    }

    @Override
    public synchronized int getSwivelState() {
        return swivelState;
    }

    @Override
    public synchronized void registerPostureStateCallback(IPostureStateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    @Override
    public synchronized void unregisterPostureStateCallback(IPostureStateCallback callback) {
        callbacks.remove(callback);
    }
}
