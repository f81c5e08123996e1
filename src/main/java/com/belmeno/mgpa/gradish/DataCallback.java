/*
 * Marks a binder callback type; its Stub is a local Binder that hands back itself as its binder.
 */
package com.belmeno.mgpa.gradish;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface DataCallback extends IInterface {
    public static abstract class Stub extends Binder implements DataCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
