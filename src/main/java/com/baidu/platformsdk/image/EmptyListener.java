/*
 * Lets loading code call the listener without null checks; every callback does nothing.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

/**
 * The listener of a request that was given none.
 */
class EmptyListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFailed() {
    }

    @Override
    public void onLoadingComplete(Bitmap loadedBitmap) {
    }

    @Override
    public void onLoadingCancelled() {
    }
}
