/*
 * Last step of a load: on the display Handler it checks whether the view still wants this
 * request's key. If it does, it sets the bitmap and reports completion; if not, it reports a
 * cancel and leaves the view alone.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

/**
 * Runs on the request's Handler: sets the bitmap unless the view has since been given another
 * request, which reports a cancel instead.
 */
class DisplayBitmapTask implements Runnable {

    private final Bitmap bitmap;
    private final ImageLoadingInfo loadingInfo;

    DisplayBitmapTask(Bitmap bitmap, ImageLoadingInfo loadingInfo) {
        this.bitmap = bitmap;
        this.loadingInfo = loadingInfo;
    }

    @Override
    public void run() {
        // Another request for the same view after this load began changes its key, so an older
        // bitmap cannot overwrite a newer one.
        String currentKey = ImageLoader.getInstance().getLoadingUri(loadingInfo.imageView);
        if (!loadingInfo.memoryCacheKey.equals(currentKey)) {
            loadingInfo.listener.onLoadingCancelled();
            return;
        }
        loadingInfo.imageView.setImageBitmap(bitmap);
        loadingInfo.listener.onLoadingComplete(bitmap);
    }
}
