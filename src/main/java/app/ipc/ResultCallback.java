/*
 * Defines a Binder callback that carries an int result code and an optional Bundle, registered
 * under the descriptor "android.support.v4.os.IResultReceiver". Stub is the receiving end:
 * onTransact unpacks the transaction parcel and calls onReceiveResult on the implementing
 * subclass. asInterface returns the Stub itself when the binder belongs to this process and wraps
 * any other binder in Proxy.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    abstract class Stub extends Binder implements ResultCallback {
        private static class Proxy implements ResultCallback {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // No remote call is made.
            }
        }

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // same object for binders in this process.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * null gives null; a local ResultCallback is returned as is, and anything else is wrapped
         * in a Proxy.
         */
        public static ResultCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
                return (iInterface == null || !(iInterface instanceof ResultCallback)) ? new Proxy(iBinder) : (ResultCallback) iInterface;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * A result transaction holds an int code, then an int flag that is nonzero when a Bundle
         * follows; data holding 7 then 0 calls onReceiveResult(7, null).
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Throws SecurityException if the interface token written by the caller does
                    // not match the descriptor.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    this.onReceiveResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // interface descriptor query
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    // Any other transaction code falls back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onReceiveResult(int resultCode, Bundle resultData);
}
