/*
 * Asks a bound SSO service for a login result and reports it to a LoginCallback at most once. When
 * SsoServiceConnection connects, it creates an SsoResultListener, passes it to service.a and then
 * passes defaultCode. The listener's string reply is parsed as JSON and becomes a success or a
 * failure. SsoTimeoutTask turns a missing reply into a failure. Each outcome path reports and then
 * releases, moving both steps to the handler when off the main thread.
 */
package com.baidu.platformsdk.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.Logger;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SsoLogin {

    /**
     * Passed to the service right after the listener is handed over.
     */
    public static String defaultCode = "0";

    /**
     * Holds the service object and the listener for one binding. ssoLogin must be set before a
     * connection arrives, because every callback dereferences it.
     */
    private class SsoServiceConnection implements ServiceConnection {

        SsoLogin ssoLogin;

        private com.baidu.b.a.a.a service;
        private com.baidu.b.a.a.b.a callback;

        public void unregisterCallback() {
            if(service != null) {
                try {
                    service.b(callback);
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug(SsoLogin.class.getSimpleName(), "SSO: " + ssoLogin.ssoTag + ", service connected.");
            service = com.baidu.b.a.a.a.a_2.a(iBinder);
            try {
                // The listener is created once and reused, so a later reconnect hands the same
                // object to the service.
                if( callback == null ) {
                    callback = ssoLogin.new SsoResultListener();
                }
                service.a(callback);
                service.a(defaultCode);
            } catch(Exception e) {
                e.printStackTrace();
                Logger.error(SsoLogin.class.getSimpleName(), "SSO: " + ssoLogin.ssoTag + ", service connect exception: " + e.getMessage());
                ssoLogin.postFailure();
                ssoLogin.postRelease();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug(SsoLogin.class.getSimpleName(), "SSO: " + ssoLogin.ssoTag + ", service disconnected.");
            // Only the service reference is dropped; the listener and the binding are still
            // handled by release.
            service = null;
        }
    }

    private class SsoResultListener extends com.baidu.b.a.a.b.a {
        @Override
        public void a(String s) {
            Logger.debug(SsoLogin.class.getSimpleName(), "SSO: " + ssoTag + ", Result:" + s);
            // Trimming first means a reply of only spaces counts as empty and becomes a failure.
            // Other examples: a JSON object without error_code gives a success; {"error_code":1}
            // and an array such as [1] give a failure; text that cannot be parsed is logged and
            // gives a failure.
            if( s != null ) {
                s = s.trim();
            }
            if( !TextUtils.isEmpty(s) ) {
                try {
                    Object result = new JSONTokener(s).nextValue();
                    if( result instanceof JSONObject ) {
                        JSONObject jsonObject = (JSONObject) result;
                        if( !jsonObject.has("error_code") ) {
                            postResult(jsonObject);
                            postRelease();
                            return;
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Logger.error(SsoLogin.class.getSimpleName(), "SSO: " + ssoTag + ", service connect exception: " + e.getMessage());
                }
            }
            postFailure();
            postRelease();
        }
    }

    private class SsoTimeoutTask implements Runnable {
        SsoLogin ssoLogin;
        @Override
        public void run() {
            Logger.debug(SsoLogin.class.getSimpleName(), "SSO: " + ssoLogin.ssoTag + ", Result: service time out.");
            // Cleared before release runs, so release does not try to remove a task that is
            // already running.
            ssoLogin.timeoutTask = null;
            ssoLogin.postFailure();
            ssoLogin.postRelease();
        }
    }

    private Context context;
    private String ssoTag;
    private LoginCallback callback;
    /**
     * Set by cancel and checked at delivery time, so an outcome that was already posted is still
     * swallowed.
     */
    private boolean cancelled;

    private SsoServiceConnection connection;
    private SsoTimeoutTask timeoutTask;
    /**
     * Set by the first deliverResult or deliverFailure, so a later outcome, such as a reply
     * arriving after the timeout, is dropped.
     */
    private boolean finished;

    private android.os.Handler handler;

    /**
     * On the main thread the result is delivered directly; from any other thread it is posted to
     * handler. With a null callback nothing is delivered or posted.
     */
    private void postResult(final JSONObject result) {
        if( callback != null ) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverResult(result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(result);
                    }
                });
            }
        }
    }

    private void postFailure() {
        if( callback != null ) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverFailure();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverFailure();
                    }
                });
            }
        }
    }

    private void deliverResult(final JSONObject result) {
        // only the first outcome is reported
        if (finished) {
            return;
        }
        finished = true;

        if( callback != null && !cancelled ) {
            callback.onSuccess(result);
        }
    }

    private void deliverFailure() {
        if (finished) {
            return;
        }
        finished = true;

        if( callback != null && !cancelled ) {
            callback.onFailure();
        }
    }

    /**
     * Uses the same thread rule as the post methods, so a release posted right after a delivery
     * runs after it on the handler.
     */
    private void postRelease() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            release();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
        }
    }

    /**
     * Each resource is nulled after it is released, so a second call does nothing; for example, a
     * timeout followed by a late reply releases only once.
     */
    private void release() {
        if( timeoutTask != null ) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if( connection != null ) {
            // unbindService throws if the connection is no longer registered; the exception is
            // printed and connection is still cleared.
            try {
                connection.unregisterCallback();
                context.unbindService(connection);
            } catch(Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }

    /**
     * Sets cancelled before releasing, so even an outcome that is already posted will not reach
     * the callback; finished is left unchanged.
     */
    public void cancel() {
        cancelled = true;
        release();
    }
}
