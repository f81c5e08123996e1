/*
 * Client for the "postureservice" binder that turns its remote calls into plain method calls.
 * getPostureService caches the interface after the first lookup and links a death recipient that
 * clears the cache, so the first call after the service dies looks it up again. Each public method
 * logs any RemoteException instead of throwing, and getSwivelState falls back to SWIVEL_UNKNOWN.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

public class PostureManager {

    /**
     * Returned only by this client, when the service is unreachable or the call fails; the
     * service's own states start at 0.
     */
    public static final int SWIVEL_UNKNOWN = -1;
    public static final int SWIVEL_SWIVELLING = 0;
    public static final int SWIVEL_NORMAL = 1;
    public static final int SWIVEL_SWIVELED = 2;
    public static final int SWIVEL_START = 100;
    public static final int SWIVEL_END = 101;
    public static final int NON_SWIVEL_START = 200;
    public static final int NON_SWIVEL_END = 201;

    private IPostureManager service = null;
    private Context context;

    public PostureManager(Context context) {
        this.context = context;
    }

    /**
     * service is assigned before linkToDeath. If linking throws because the binder is already
     * dead, the field is cleared and this call returns null, so the caller skips the remote call.
     * A failed lookup is logged and retried on the next call.
     */
    private final IPostureManager getPostureService() {
        if (service == null) {
            IPostureManager pService = IPostureManager.Stub
                    .asInterface(ServiceManager.getService("postureservice"));
            service = pService;
            if (pService != null) {
                try {
                    pService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            service = null;
                        }
                    }, 0);
                } catch (RemoteException e) {
                    service = null;
                }
            } else {
                Slog.e("PostureManager", "fail to get service");
            }
        }
        return service;
    }

    /**
     * Forwards the position to the service through transaction 2; the service's handling of the
     * value isn't seen here.
     */
    public void calculateSwivelState(int position) {
        IPostureManager pService = getPostureService();
        if (pService != null) {
            try {
                pService.calculateSwivelState(position);
            } catch (RemoteException e) {
                Slog.e("PostureManager", "Fail to onSwivelStateChanged : ", e);
            }
        }
    }

    public int getSwivelState() {
        IPostureManager pService = getPostureService();
        if (pService != null) {
            try {
                return pService.getSwivelState();
            } catch (RemoteException e) {
                Slog.e("PostureManager", "Fail to getSwivelState : ", e);
            }
        }
        return SWIVEL_UNKNOWN;
    }

    /**
     * The callback's binder is what reaches the service, so unregister must pass an object whose
     * asBinder returns the same binder.
     */
    public void registerPostureStateCallback(IPostureStateCallback callback) {
        IPostureManager pService = getPostureService();
        if (pService != null) {
            try {
                pService.registerPostureStateCallback(callback);
            } catch (RemoteException e) {
                Slog.e("PostureManager", "Fail to register callback : ", e);
            }
        }
    }

    public void unregisterPostureStateCallback(IPostureStateCallback callback) {
        IPostureManager pService = getPostureService();
        if (pService != null) {
            try {
                pService.unregisterPostureStateCallback(callback);
            } catch (RemoteException e) {
                Slog.e("PostureManager", "Fail to unregister callback : ", e);
            }
        }
    }
}
