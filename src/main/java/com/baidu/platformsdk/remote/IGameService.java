/*
 * Declares the calls one app can make on a bound game service and holds both halves of the binder
 * marshalling. The caller turns an IBinder into an IGameService through Stub.asInterface, which
 * returns the local Stub itself or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends it with transact under its own code, then reads any reported
 * exception and the return value. On the service side Stub.onTransact matches the code, checks the
 * token, reads the arguments in the same order, calls the concrete method and writes the answer.
 * Both sides must agree on every code and on the order of every field.
 */
package com.baidu.platformsdk.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.model.GameInfo;

/**
 * The game service of another app on the device, which BDGameSDK binds (BDGameSDK.conn) and then
 * calls instead of running the account work itself. Written in the shape the AIDL tool gives an
 * interface: Stub for the service side, Stub.asInterface for the caller, one transaction a method.
 */
public interface IGameService extends IInterface {

    void init(DomainConfig config, IGameServiceCallback callback) throws RemoteException;

    boolean isLogined() throws RemoteException;

    String getLoginUid() throws RemoteException;

    String getLoginAccessToken() throws RemoteException;

    GameInfo getLoginUser() throws RemoteException;

    void logout() throws RemoteException;

    boolean hasBindPhoneNum() throws RemoteException;

    void bindPhoneNum() throws RemoteException;

    void changeBindPhoneNum() throws RemoteException;

    void modifyPassword() throws RemoteException;

    void enterRechargeHistory() throws RemoteException;

    void onTag(String tagId, String eventJson) throws RemoteException;

    void queryLoginUserAuthenticateState(IGameServiceCallback callback) throws RemoteException;

    /**
     * Base class that a service extends to implement the interface. The subclass supplies the
     * thirteen methods, and this class routes incoming transactions to them.
     */
    abstract class Stub extends Binder implements IGameService {
        /**
         * Interface token that is written first in every request and checked on arrival. It also
         * keys attachInterface and queryLocalInterface, so the same string must be used by Stub,
         * Proxy and the other app.
         */
        private static final String DESCRIPTOR = "com.baidu.platformsdk.remote.IGameService";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order. The other side must
         * number them identically, and moving one entry shifts every later code.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isLogined = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLoginUid = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getLoginAccessToken = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getLoginUser = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_hasBindPhoneNum = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_bindPhoneNum = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_changeBindPhoneNum = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_modifyPassword = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_enterRechargeHistory = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onTag = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_queryLoginUserAuthenticateState = IBinder.FIRST_CALL_TRANSACTION + 12;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which lets asInterface
         * in the same process return it directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the Stub, and calls then go
         * straight to it without parceling. A binder from another process gets a new Proxy, and
         * every call is marshalled.
         */
        public static IGameService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGameService) {
                return (IGameService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read data in exactly the order the matching Proxy method wrote it. An
            // unknown code goes to Binder.onTransact, which handles the system codes.
            switch (code) {
                // System query for the interface name. It is answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init: {
                    // enforceInterface rejects the call when the caller's token differs, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int flags the parcelable. 0 means a null config; any other value
                    // means a DomainConfig follows, which its CREATOR rebuilds.
                    DomainConfig config = data.readInt() != 0 ? DomainConfig.CREATOR.createFromParcel(data) : null;
                    // The callback arrives as a binder. asInterface turns it into a callback
                    // Proxy, or null, so the service can answer later with a transaction back into
                    // the caller.
                    IGameServiceCallback callback = IGameServiceCallback.Stub.asInterface(data.readStrongBinder());
                    init(config, callback);
                    // writeNoException comes first in every reply because the Proxy calls
                    // readException before it reads any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLogined: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLogined();
                    reply.writeNoException();
                    // A boolean travels as int 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLoginUid: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getLoginUid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getLoginAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getLoginAccessToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getLoginUser: {
                    data.enforceInterface(DESCRIPTOR);
                    GameInfo result = getLoginUser();
                    reply.writeNoException();
                    // Same null flag as for init's config, here in the reply.
                    // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                    // return value.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasBindPhoneNum: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hasBindPhoneNum();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_bindPhoneNum: {
                    data.enforceInterface(DESCRIPTOR);
                    bindPhoneNum();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_changeBindPhoneNum: {
                    data.enforceInterface(DESCRIPTOR);
                    changeBindPhoneNum();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_modifyPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    modifyPassword();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enterRechargeHistory: {
                    data.enforceInterface(DESCRIPTOR);
                    enterRechargeHistory();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTag: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy wrote them: tag id, then event JSON.
                    String tagId = data.readString();
                    String eventJson = data.readString();
                    onTag(tagId, eventJson);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryLoginUserAuthenticateState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike init, no config precedes the callback binder, so the binder is the
                    // first item after the token.
                    IGameServiceCallback callback = IGameServiceCallback.Stub.asInterface(data.readStrongBinder());
                    queryLoginUserAuthenticateState(callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** A call without arguments or answer. */
            private void call(int code) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws. Every other method repeats
                // this pattern.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    // readException rethrows in this process an exception the service reported in
                    // place of writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void init(DomainConfig config, IGameServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's read: 1 followed by the config's fields, or a lone 0 for
                    // null.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLogined() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isLogined, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLoginUid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginUid, data, reply, 0);
                    reply.readException();
                    // The service may send a null string, and it comes back as null here.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLoginAccessToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginAccessToken, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public GameInfo getLoginUser() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginUser, data, reply, 0);
                    reply.readException();
                    // The leading int says whether a GameInfo follows; 0 gives null.
                    return reply.readInt() != 0 ? GameInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                call(TRANSACTION_logout);
            }

            @Override
            public boolean hasBindPhoneNum() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hasBindPhoneNum, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void bindPhoneNum() throws RemoteException {
                call(TRANSACTION_bindPhoneNum);
            }

            @Override
            public void changeBindPhoneNum() throws RemoteException {
                call(TRANSACTION_changeBindPhoneNum);
            }

            @Override
            public void modifyPassword() throws RemoteException {
                call(TRANSACTION_modifyPassword);
            }

            @Override
            public void enterRechargeHistory() throws RemoteException {
                call(TRANSACTION_enterRechargeHistory);
            }

            @Override
            public void onTag(String tagId, String eventJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order must match the Stub's reads: tag id first, then event JSON.
                    data.writeString(tagId);
                    data.writeString(eventJson);
                    remote.transact(TRANSACTION_onTag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queryLoginUserAuthenticateState(IGameServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback binder is the only item after the token, as the Stub expects.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_queryLoginUserAuthenticateState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
