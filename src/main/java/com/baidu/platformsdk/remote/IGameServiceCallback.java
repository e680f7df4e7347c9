/*
 * Lets the game service call back into the caller's process. The caller implements Stub and passes
 * it as a binder in an IGameService call, and the service receives a Proxy on which it calls
 * onResult. A single transaction carries an int and two strings, which are read on arrival in the
 * order they were written.
 */
package com.baidu.platformsdk.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer of the game service to an asynchronous call (init, real-name state): a result code,
 * its text and extra data as text. Written in the shape the AIDL tool gives an interface.
 */
public interface IGameServiceCallback extends IInterface {

    void onResult(int errorCode, String errorMsg, String extra) throws RemoteException;

    abstract class Stub extends Binder implements IGameServiceCallback {
        /**
         * Must match the token the other process uses, because enforceInterface checks it on every
         * onResult.
         */
        private static final String DESCRIPTOR = "com.baidu.platformsdk.remote.IGameServiceCallback";
        /**
         * As the only call, it takes FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same path as IGameService.Stub.asInterface: null stays null, a binder from this process
         * gives its Stub, and any other binder gets a Proxy.
         */
        public static IGameServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGameServiceCallback) {
                return (IGameServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so the int, the message and the
                    // extra are read in the order the Proxy wrote them.
                    onResult(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int errorCode, String errorMsg, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    data.writeString(extra);
                    // With flag 0 the service's call blocks until onResult has returned in the
                    // caller's process.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
