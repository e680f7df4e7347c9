/*
 * Bound to one action by setAction, it ignores updates from any other Observable and unsubscribes
 * on the first matching update, so onSuccess or onFailure fires at most once.
 */
package com.calnelor.platform.action;

import java.util.Observable;
import java.util.Observer;

/** Observer of one framework request, turning its result into onSuccess or onFailure. */
public abstract class PlatformObserver implements Observer {
    private Observable mAction;

    public void setAction(RequestAliYunIpAction action) {
        mAction = action;
    }

    @Override
    public void update(Observable observable, Object result) {
        if (observable != mAction) {
            return;
        }
        // Removed before the callback, so a notify from inside it cannot reach this observer
        // again; both callbacks run on the thread that called notifyObservers.
        observable.deleteObserver(this);
        if (result instanceof Failure) {
            onFailure(((Failure) result).code, ((Failure) result).message);
        } else {
            onSuccess(result);
        }
    }

    public abstract void onSuccess(Object obj);

    public abstract void onFailure(int code, String message);

    /** What a request hands its observers when it did not succeed. */
    public static class Failure {
        final int code;
        final String message;

        public Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
