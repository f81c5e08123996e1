/*
 * Declares a two-call binder interface with a client side. asInterface wraps an IBinder: it uses
 * the local object when this process already implements the descriptor, and otherwise a Proxy. The
 * Proxy packs each call into a Parcel and sends it with transact. Callers register a DataCallback,
 * whose binder travels with the call, and push game information strings.
 */
package com.belmeno.mgpa.gradish;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IDataForward extends IInterface {
    void registerCallback(DataCallback callback);

    void updateGameInfo(String gameInfo);

    abstract class Stub extends Binder implements IDataForward {
        public static IDataForward asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null result means the binder is local under this descriptor, so calls skip
                // parceling entirely.
                IInterface iin = obj.queryLocalInterface("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                return iin != null && iin instanceof IDataForward ? (IDataForward)iin : new Proxy(obj);
            }
        }

        public static class Proxy implements IDataForward {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerCallback(DataCallback callback) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The interface token must come first and match the descriptor the receiving
                    // side checks; transaction code 1 selects registration.
                    data.writeInterfaceToken("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a synchronous call that waits for the reply, though the
                    // reply is never read.
                    this.remote.transact(1, data, reply, 0);
                } catch (Throwable e) {
                    // Any failure, including a dead remote, is only printed, so callers get no
                    // sign that the call failed.
                    e.printStackTrace();
                } finally {
                    // Both parcels go back to the pool whether or not transact succeeded.
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void updateGameInfo(String gameInfo) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                    data.writeString(gameInfo);
                    // Code 2 selects this call, after the same token-then-payload order.
                    this.remote.transact(2, data, reply, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
