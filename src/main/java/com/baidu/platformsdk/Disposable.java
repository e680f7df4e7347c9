/*
 * Passes results on to a held callback until dispose clears it; after that, onCallback does
 * nothing.
 */
package com.baidu.platformsdk;

/**
 * A callback that can be cut off: once disposed (its screen is gone), later results are dropped.
 */
public class Disposable<T> implements ICallback<T> {

    private ICallback<T> callback;

    private Disposable(ICallback<T> callback) {
        this.callback = callback;
    }

    public static <T> Disposable<T> create(ICallback<T> callback) {
        return new Disposable<T>(callback);
    }

    public void dispose() {
        callback = null;
    }

    @Override
    public void onCallback(int code, String msg, T data) {
        // The field is read once into a local, so a dispose between the null check and the call
        // cannot lead to a null dereference.
        ICallback<T> target = callback;
        if (target != null) {
            target.onCallback(code, msg, data);
        }
    }
}
