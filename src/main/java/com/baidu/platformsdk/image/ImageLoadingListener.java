/*
 * Callbacks for one display request; LoadAndDisplayTask posts failure and cancellation through its
 * Handler.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

public interface ImageLoadingListener {
	/**
	 * 当前的图片加载开始
	 */
	void onLoadingStarted();

	/**
	 * 当前的图片加载失败
	 */
	void onLoadingFailed();

	/**
	 * 当前的图片加载完成及显示完成时的回调
	 */
	void onLoadingComplete(Bitmap loadedBitmap);

	/**
	 * 当前的图片加载被取消(重复显示等各种情况)
	 */
	void onLoadingCancelled();
}
