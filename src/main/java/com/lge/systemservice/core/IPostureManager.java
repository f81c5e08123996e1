package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the posture service. Proxy and Stub must agree on the transaction codes: 1
 * getSwivelState, 2 calculateSwivelState, 3 registerPostureStateCallback, 4
 * unregisterPostureStateCallback.
 */
public interface IPostureManager extends IInterface{
  void calculateSwivelState(int position) throws RemoteException;
 
  int getSwivelState() throws RemoteException;
 
  void registerPostureStateCallback(IPostureStateCallback callback) throws RemoteException;
 
  void unregisterPostureStateCallback(IPostureStateCallback callback) throws RemoteException;

public static abstract class Stub extends Binder implements IPostureManager {
    private static final String DESCRIPTOR = "com.lge.systemservice.core.IPostureManager";

    /**
     * Client side: writes the descriptor token and arguments, sends a blocking transaction, then
     * rethrows any exception the remote side wrote into the reply.
     */
    private static class Proxy implements IPostureManager {
      public static IPostureManager sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public void calculateSwivelState(int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(Stub.DESCRIPTOR);
          obtain.writeInt(i);
          // transact returns false when the remote side does not handle the code; the call then
          // goes to the default implementation if one was set.
          if (!this.mRemote.transact(2, obtain, obtain2, 0)) {
            if (Stub.getDefaultImpl() != null) {
              Stub.getDefaultImpl().calculateSwivelState(i);
              return;
            }
          }
          obtain2.readException();
        } finally {
          // Both parcels are recycled on every path, including early returns and exceptions.
          obtain2.recycle();
          obtain.recycle();
        }
      }

      public int getSwivelState() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(Stub.DESCRIPTOR);
          if (!this.mRemote.transact(1, obtain, obtain2, 0)) {
            if (Stub.getDefaultImpl() != null) {
              return Stub.getDefaultImpl().getSwivelState();
            }
          }
          obtain2.readException();
          return obtain2.readInt();
        } finally {
          obtain2.recycle();
          obtain.recycle();
        }
      }

      public void registerPostureStateCallback(IPostureStateCallback iPostureStateCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(Stub.DESCRIPTOR);
          // A null callback is sent as a null binder, which the stub side turns back into null via
          // asInterface.
          obtain.writeStrongBinder(iPostureStateCallback != null ? iPostureStateCallback.asBinder() : null);
          if (!this.mRemote.transact(3, obtain, obtain2, 0)) {
            if (Stub.getDefaultImpl() != null) {
              Stub.getDefaultImpl().registerPostureStateCallback(iPostureStateCallback);
              return;
            }
          }
          obtain2.readException();
        } finally {
          obtain2.recycle();
          obtain.recycle();
        }
      }

      public void unregisterPostureStateCallback(IPostureStateCallback iPostureStateCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(Stub.DESCRIPTOR);
          obtain.writeStrongBinder(iPostureStateCallback != null ? iPostureStateCallback.asBinder() : null);
          if (!this.mRemote.transact(4, obtain, obtain2, 0)) {
            if (Stub.getDefaultImpl() != null) {
              Stub.getDefaultImpl().unregisterPostureStateCallback(iPostureStateCallback);
              return;
            }
          }
          obtain2.readException();
        } finally {
          obtain2.recycle();
          obtain.recycle();
        }
      }
    }

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local object itself when it lives in this process, and
     * otherwise a Proxy that forwards over Binder.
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

    public static String getDefaultTransactionName(int i) {
      if (i == 1) {
        return "getSwivelState";
      }
      if (i == 2) {
        return "calculateSwivelState";
      }
      if (i == 3) {
        return "registerPostureStateCallback";
      }
      if (i != 4) {
        return null;
      }
      return "unregisterPostureStateCallback";
    }

    /**
     * The fallback can be set only once. A second call or a null argument returns false and
     * changes nothing.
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

    public String getTransactionName(int i) {
      return getDefaultTransactionName(i);
    }

    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
      if (i == 1) {
        // enforceInterface throws when the parcel's token is not this descriptor, so calls written
        // for another interface are refused before any argument is read.
        parcel.enforceInterface(DESCRIPTOR);
        int swivelState = getSwivelState();
        parcel2.writeNoException();
        parcel2.writeInt(swivelState);
        return true;
      } else if (i == 2) {
        parcel.enforceInterface(DESCRIPTOR);
        calculateSwivelState(parcel.readInt());
        parcel2.writeNoException();
        return true;
      } else if (i == 3) {
        parcel.enforceInterface(DESCRIPTOR);
        registerPostureStateCallback(IPostureStateCallback.Stub.asInterface(parcel.readStrongBinder()));
        parcel2.writeNoException();
        return true;
      } else if (i == 4) {
        parcel.enforceInterface(DESCRIPTOR);
        unregisterPostureStateCallback(IPostureStateCallback.Stub.asInterface(parcel.readStrongBinder()));
        parcel2.writeNoException();
        return true;
      } else if (i != 1598968902) {
        return super.onTransact(i, parcel, parcel2, i2);
      } else {
        parcel2.writeString(DESCRIPTOR);
        return true;
      }
    }
  }

  /**
   * No-op implementation. getSwivelState returns 0, which is SWIVEL_SWIVELLING in PostureManager's
   * numbering, not SWIVEL_UNKNOWN.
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
