/*
 * Defines the posture service's binder interface with its Stub and Proxy. A client passes the
 * service binder to Stub.asInterface: in the service's own process it gets the service object
 * itself, otherwise a Proxy that marshals each call into a Parcel headed by the interface token.
 * The transaction codes are 1 for getSwivelState, 2 for calculateSwivelState, 3 for register and 4
 * for unregister. onTransact on the service side checks the token, unpacks arguments under the
 * same numbering, and writes a no-exception header plus any result. When transact returns false,
 * the Proxy hands the call to a process-wide default set once via setDefaultImpl.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPostureManager extends IInterface{
  void calculateSwivelState(int position) throws RemoteException;
 
  int getSwivelState() throws RemoteException;
 
  void registerPostureStateCallback(IPostureStateCallback callback) throws RemoteException;
 
  void unregisterPostureStateCallback(IPostureStateCallback callback) throws RemoteException;

public static abstract class Stub extends Binder implements IPostureManager {
    private static final String DESCRIPTOR = "com.lge.systemservice.core.IPostureManager";

    private static class Proxy implements IPostureManager {
      /**
       * Shared by every Proxy in the process; only Stub.setDefaultImpl assigns it, and it is used
       * only when the remote transact reports the code as unhandled.
       */
      public static IPostureManager sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      /**
       * Uses code 2. The reply carries only the exception header, which readException turns back
       * into a thrown exception on the caller's side.
       */
      public void calculateSwivelState(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeInt(position);
          if (!this.mRemote.transact(2, data, reply, 0)) {
            if (Stub.getDefaultImpl() != null) {
              Stub.getDefaultImpl().calculateSwivelState(position);
              return;
            }
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * The reads must mirror onTransact's writes for code 1: first the exception header, then the
       * int state.
       */
      public int getSwivelState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if (!this.mRemote.transact(1, data, reply, 0)) {
            if (Stub.getDefaultImpl() != null) {
              return Stub.getDefaultImpl().getSwivelState();
            }
          }
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * A null callback is sent as a null binder. For DisplayManagerHelper.SwivelStateCallback,
       * asBinder supplies its reusable CallbackBinder.
       */
      public void registerPostureStateCallback(IPostureStateCallback iPostureStateCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeStrongBinder(iPostureStateCallback != null ? iPostureStateCallback.asBinder() : null);
          if (!this.mRemote.transact(3, data, reply, 0)) {
            if (Stub.getDefaultImpl() != null) {
              Stub.getDefaultImpl().registerPostureStateCallback(iPostureStateCallback);
              return;
            }
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Sends the callback's binder with code 4, so the service sees the same binder identity that
       * code 3 registered.
       */
      public void unregisterPostureStateCallback(IPostureStateCallback iPostureStateCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeStrongBinder(iPostureStateCallback != null ? iPostureStateCallback.asBinder() : null);
          if (!this.mRemote.transact(4, data, reply, 0)) {
            if (Stub.getDefaultImpl() != null) {
              Stub.getDefaultImpl().unregisterPostureStateCallback(iPostureStateCallback);
              return;
            }
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Attaching the descriptor lets queryLocalInterface return this object in the same process,
     * which is how asInterface avoids wrapping it in a Proxy.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. Otherwise the caller gets the local object if the binder lives in
     * this process and implements the interface, and a new Proxy if not.
     */
    public static IPostureManager asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (queryLocalInterface == null || !(queryLocalInterface instanceof IPostureManager)) {
        return new Proxy(iBinder);
      }
      return (IPostureManager) queryLocalInterface;
    }

    public static IPostureManager getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    /**
     * Same numbering as onTransact; unknown codes give null.
     */
    public static String getDefaultTransactionName(int transactionCode) {
      if (transactionCode == 1) {
        return "getSwivelState";
      }
      if (transactionCode == 2) {
        return "calculateSwivelState";
      }
      if (transactionCode == 3) {
        return "registerPostureStateCallback";
      }
      if (transactionCode != 4) {
        return null;
      }
      return "unregisterPostureStateCallback";
    }

    /**
     * The first non-null implementation wins; any later call, and any null argument, returns false
     * without changing the default.
     */
    public static boolean setDefaultImpl(IPostureManager iPostureManager) {
      if (Proxy.sDefaultImpl != null || iPostureManager == null) {
        return false;
      }
      Proxy.sDefaultImpl = iPostureManager;
      return true;
    }

    public IBinder asBinder() {
      return this;
    }

    public String getTransactionName(int transactionCode) {
      return getDefaultTransactionName(transactionCode);
    }

    /**
     * enforceInterface rejects parcels whose token doesn't match this descriptor. Codes other than
     * 1 to 4 and INTERFACE_TRANSACTION go to Binder's default handling, and INTERFACE_TRANSACTION
     * replies with the descriptor.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == 1) {
        data.enforceInterface(DESCRIPTOR);
        int swivelState = getSwivelState();
        reply.writeNoException();
        reply.writeInt(swivelState);
        return true;
      } else if (code == 2) {
        data.enforceInterface(DESCRIPTOR);
        calculateSwivelState(data.readInt());
        reply.writeNoException();
        return true;
      } else if (code == 3) {
        data.enforceInterface(DESCRIPTOR);
        // The caller's binder is wrapped through IPostureStateCallback.Stub.asInterface, so the
        // service implementation receives a Proxy it can call back, or the local callback object
        // in-process.
        registerPostureStateCallback(IPostureStateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      } else if (code == 4) {
        data.enforceInterface(DESCRIPTOR);
        unregisterPostureStateCallback(IPostureStateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      } else if (code != IBinder.INTERFACE_TRANSACTION) {
        return super.onTransact(code, data, reply, flags);
      } else {
        reply.writeString(DESCRIPTOR);
        return true;
      }
    }
  }

  /**
   * Inert implementation: no binder, all calls do nothing, and getSwivelState returns 0.
   */
  class Default implements IPostureManager {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void calculateSwivelState(int position) throws RemoteException {}

    @Override
    public int getSwivelState() throws RemoteException {
      return 0;
    }

    @Override
    public void registerPostureStateCallback(IPostureStateCallback callback) throws RemoteException {}

    @Override
    public void unregisterPostureStateCallback(IPostureStateCallback callback) throws RemoteException {}
  }
}
