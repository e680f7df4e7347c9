/*
 * Holds the settings that ImageLoader and its tasks read. Builder.build first runs applyDefaults,
 * which takes the screen size from the context's display metrics and fills any missing disk cache,
 * memory cache, downloader and default options from DefaultConfigFactory. The private constructor
 * then copies everything into final fields and creates the two thread factories.
 */
package com.baidu.platformsdk.image;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.ThreadFactory;

public class ImageLoaderConfiguration {

	final MemoryCache memoryCache;
	final DiskCache diskCache;
	final ImageDownloader downloader;
	final DisplayOptions defaultOptions;
	final ImageDisplayer imageDisplayer;

	/**
	 * Sizes ImageLoader's network pool, while displayPoolSize sizes the pool that runs
	 * LoadAndDisplayTask.
	 */
	final int loadPoolSize;
	final int loadPriority;

	final int displayPoolSize;
	final int displayPriority;

	/**
	 * Captured at build time; ImageLoader uses them only when a view gives no positive size of its
	 * own.
	 */
	final int screenWidth;
	final int screenHeight;

	final ThreadFactory loadThreadFactory;
	final ThreadFactory displayThreadFactory;

	private ImageLoaderConfiguration(final Builder builder) {
		memoryCache = builder.memoryCache;
		diskCache = builder.diskCache;
		downloader = builder.downloader;
		defaultOptions = builder.defaultOptions;
		imageDisplayer = builder.imageDisplayer;

		loadPoolSize = builder.loadPoolSize;
		loadPriority = builder.loadPriority;

		displayPoolSize = builder.displayPoolSize;
		displayPriority = builder.displayPriority;

		screenWidth = builder.screenWidth;
		screenHeight = builder.screenHeight;

		// Each new pool thread gets the configured priority; the builder defaults give
		// NORM_PRIORITY - 1, which is 4.
		loadThreadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable);
				thread.setPriority(builder.loadPriority);

				return thread;
			}
		};

		displayThreadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable);
				thread.setPriority(builder.displayPriority);

				return thread;
			}
		};
	}

	public static class Builder {
		private Context context;

		private int memoryCacheSize = 0;

		/**
		 * 100 * 1024 * 1024 is 104,857,600 bytes.
		 */
		private int diskCacheSize = 100 * 1024 * 1024;
		private int diskCacheFileCount = 100;

		private int loadPoolSize = 3;
		private int loadPriority = Thread.NORM_PRIORITY - 1;
		private int displayPoolSize = 4;
		private int displayPriority = Thread.NORM_PRIORITY - 1;

		private MemoryCache memoryCache;
		private DiskCache diskCache;
		private ImageDownloader downloader;
		private DisplayOptions defaultOptions = null;// 图片的显示策略，如是否开启缓存
		private ImageDisplayer imageDisplayer = null;

		private int screenWidth;
		private int screenHeight;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The screen size is overwritten on every call; imageDisplayer is filled only when the
		 * default disk cache is built, because it is passed into that cache.
		 */
		private void applyDefaults() {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;

			if (diskCache == null) {
				if (imageDisplayer == null) {
					imageDisplayer = DefaultConfigFactory.createImageDisplayer();
				}
				diskCache = DefaultConfigFactory.createDiskCache(context, imageDisplayer, diskCacheSize, diskCacheFileCount);
			}
			if (memoryCache == null) {
				memoryCache = DefaultConfigFactory.createMemoryCache(context, memoryCacheSize);
			}

			if (downloader == null) {
				downloader = DefaultConfigFactory.createImageDownloader(context);
			}
			if (defaultOptions == null) {
				defaultOptions = DisplayOptions.createDefault();
			}
		}

		public Builder setDiskCache(DiskCache diskCache) {
			this.diskCache = diskCache;
			return this;
		}
		public ImageLoaderConfiguration build() {
			applyDefaults();
			return new ImageLoaderConfiguration(this);
		}
	}
}
