/*
 * Carries one display request from ImageLoader to the tasks. The URI is percent-encoded except for
 * the listed characters, while the cache key comes from the raw URI, so it matches the key
 * ImageLoader stored for the view.
 */
package com.baidu.platformsdk.image;

import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

public class ImageLoadingInfo {

	final String encodedUri;

	final String memoryCacheKey;
	final ImageView imageView;

	final ImageSize imageSize;
	final DisplayOptions displayOptions;
	final ImageLoadingListener listener;

	final ReentrantLock lock;

	public ImageLoadingInfo(String uri, ImageView imageView, ImageSize imageSize, DisplayOptions displayOptions,
                            ImageLoadingListener listener, ReentrantLock lock) {
		this.encodedUri = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
		this.imageView = imageView;
		this.imageSize = imageSize;
		this.displayOptions = displayOptions;
		this.listener = listener;
		this.lock = lock;
		memoryCacheKey = ImageKeyGenerator.generateKey(uri, imageSize, displayOptions);
	}
}
