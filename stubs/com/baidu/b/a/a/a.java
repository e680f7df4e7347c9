package com.baidu.b.a.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the SSO service interface (an AIDL interface of the sign-in service app) that
 * SsoLogin binds to: register / unregister a reply callback and send a request.
 */
public interface a extends IInterface {

    void a(com.baidu.b.a.a.b.a callback) throws RemoteException;

    void b(com.baidu.b.a.a.b.a callback) throws RemoteException;

    void a(String request) throws RemoteException;

    /** Stand-in for the interface's Stub: asInterface gives the binder's local implementation. */
    abstract class a_2 {
        public static com.baidu.b.a.a.a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.baidu.b.a.a.a");
            // A binder from another process gives null here, where AIDL's generated
            // Stub.asInterface wraps it in a forwarding Proxy.
            return local instanceof com.baidu.b.a.a.a ? (com.baidu.b.a.a.a) local : null;
        }
    }
}
