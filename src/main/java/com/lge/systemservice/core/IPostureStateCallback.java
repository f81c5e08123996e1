/*
 * Defines the callback through which the posture service pushes swivel state changes to clients.
 * The Proxy sends transaction 1 with FLAG_ONEWAY and no reply parcel, so the sender neither waits
 * for the receiver nor gets its exceptions back. The receiving Stub's onTransact reads the int and
 * calls onSwivelStateChanged. DisplayManagerHelper.SwivelStateCallback's CallbackBinder is such a
 * receiving Stub.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPostureStateCallback extends IInterface{
  void onSwivelStateChanged(int position) throws RemoteException;

public static abstract class Stub extends Binder implements IPostureStateCallback {
    private static final String DESCRIPTOR = "com.lge.systemservice.core.IPostureStateCallback";

    private static class Proxy implements IPostureStateCallback {
      /**
       * Process-wide fallback used only when transact returns false; Stub.setDefaultImpl sets it
       * once.
       */
      public static IPostureStateCallback sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public void onSwivelStateChanged(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeInt(position);
          // A one-way call has no reply, so no reply parcel is obtained and nothing is read back.
          if (!this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onSwivelStateChanged(position);
          }
        } finally {
          data.recycle();
        }
      }
    }

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. Otherwise the result is the local callback when it lives in this
     * process, and a Proxy when it doesn't.
     */
    public static IPostureStateCallback asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (queryLocalInterface == null || !(queryLocalInterface instanceof IPostureStateCallback)) {
        return new Proxy(iBinder);
      }
      return (IPostureStateCallback) queryLocalInterface;
    }

    public static IPostureStateCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    public static String getDefaultTransactionName(int transactionCode) {
      if (transactionCode != 1) {
        return null;
      }
      return "onSwivelStateChanged";
    }

    /**
     * Accepts only the first non-null implementation; later calls return false.
     */
    public static boolean setDefaultImpl(IPostureStateCallback iPostureStateCallback) {
      if (Proxy.sDefaultImpl != null || iPostureStateCallback == null) {
        return false;
      }
      Proxy.sDefaultImpl = iPostureStateCallback;
      return true;
    }

    public IBinder asBinder() {
      return this;
    }

    public String getTransactionName(int transactionCode) {
      return getDefaultTransactionName(transactionCode);
    }

    /**
     * Code 1 writes no reply because the sender used a one-way call. INTERFACE_TRANSACTION answers
     * with the descriptor, and other codes go to Binder.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != 1) {
        if (code != IBinder.INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString(DESCRIPTOR);
        return true;
      }
      data.enforceInterface(DESCRIPTOR);
      onSwivelStateChanged(data.readInt());
      return true;
    }
  }

  class Default implements IPostureStateCallback {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void onSwivelStateChanged(int position) throws RemoteException {}
  }
}
