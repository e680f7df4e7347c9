/*
 * Singleton that shows images in ImageViews. displayImageWithOptions works out a target size,
 * records the view's cache key in viewKeys, and shows a memory-cache hit at once. On a miss it
 * submits a LoadAndDisplayTask to loadExecutor, which reads the disk cache and hands network work
 * to taskExecutor. Tasks compare their own key with getLoadingUri to notice a view that has been
 * reused for another image, and they share a per-URI ReentrantLock from urlLocks. init or
 * setConfiguration must run before any display call, and only the first configuration is kept.
 */
package com.baidu.platformsdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {
    private static final String TAG = "k";
    private static ImageLoader instance;

    private ImageLoaderConfiguration configuration;
    private final ImageLoadingListener emptyListener = new EmptyListener();
    /**
     * Sized by loadPoolSize; each LoadAndDisplayTask receives it for submitting its
     * NetworkLoadTask.
     */
    private ExecutorService taskExecutor;// 网络加载任务线程池
    /**
     * Sized by displayPoolSize; runs the LoadAndDisplayTask instances themselves.
     */
    private ExecutorService loadExecutor;// 缓存加载任务线程池
    /**
     * Maps a view's hashCode to the key of its latest request; removing the entry makes that
     * view's pending tasks cancel themselves.
     */
    private final Map<Integer, String> viewKeys = new ConcurrentHashMap<>();
    /**
     * Keys are held weakly, so once a URI string is no longer referenced its lock may vanish, and
     * a later call then creates a new one.
     */
    private final Map<String, ReentrantLock> urlLocks = new WeakHashMap<>();
    /**
     * When true, LoadAndDisplayTask waits on this object's monitor before starting.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    private static File getDefaultCacheDirectory() {
        // 采用Environment.getExternalStorageDirectory来获取SD卡目录，需要在AndroidManifest.XML中
        // 声明相应的permission
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "imagecache");
        ensureDirectory(cacheDir);
        return cacheDir;
    }

    public String getLoadingUri(ImageView imageView) {
        return viewKeys.get(imageView.hashCode());
    }

    /**
     * Reads a private int of ImageView by reflection; a missing field, any error, a value of 0 or
     * below, or Integer.MAX_VALUE all give 0, meaning unset.
     */
    private int readImageViewIntField(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                instance = new ImageLoader();
            }
        }
        return instance;
    }

    /**
     * 为给定的名称创建缓存目录
     */
    public static File getCacheDirectory(String dirName) {
        File cacheDir = new File(getDefaultCacheDirectory(), dirName);
        ensureDirectory(cacheDir);
        return cacheDir;
    }

    /**
     * Builds a configuration with a 100 MiB SizeLimitedDiskCache in imagecache/uil-images; if
     * creating it throws IOException, the builder's default disk cache is used instead.
     */
    public static void init(Context context) {
        File cacheDir = getCacheDirectory("uil-images");
        ImageLoaderConfiguration config;
        try {
            config = new ImageLoaderConfiguration.Builder(context).setDiskCache(
                    new SizeLimitedDiskCache(cacheDir, DefaultConfigFactory.createImageDisplayer(), 100L * 1024 * 1024)).build();
        } catch (IOException e) {
            config = new ImageLoaderConfiguration.Builder(context).build();
            e.printStackTrace();
        }
        getInstance().setConfiguration(config);
    }

    /**
     * A plain file at the path is deleted first so the directory can be created; the result of
     * mkdirs is not checked.
     */
    public static void ensureDirectory(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else {
                return;
            }
        }

        dir.mkdirs();
    }

    private ReentrantLock getUrlLock(String url) {
        ReentrantLock lock = urlLocks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(url, lock);
        }
        return lock;
    }

    /**
     * Each side falls back in this order: a positive layout size, the view's max size, the
     * configured screen size, then the live display metrics. MATCH_PARENT and WRAP_CONTENT are
     * negative, so a WRAP_CONTENT view with no max width gets the screen width.
     */
    private ImageSize determineImageSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = params == null ? 0 : params.width;
        if (width <= 0)
            width = readImageViewIntField(imageView, "mMaxWidth");
        if (width <= 0)
            width = configuration.screenWidth;
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = params == null ? 0 : params.height;
        if (height <= 0)
            height = readImageViewIntField(imageView, "mMaxHeight");
        if (height <= 0)
            height = configuration.screenHeight;
        if (height <= 0)
            height = displayMetrics.heightPixels;

        return new ImageSize(width, height);
    }

    /**
     * Runs on every memory-cache miss and recreates any pool that is missing or shut down.
     */
    private void ensureExecutors() {
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = createTaskExecutor();
        }
        if (loadExecutor == null || loadExecutor.isShutdown()) {
            loadExecutor = createLoadExecutor();
        }
    }

    /**
     * A fixed pool of loadPoolSize threads with an unbounded queue, so extra tasks wait instead of
     * being rejected.
     */
    private ExecutorService createTaskExecutor() {
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        return new ThreadPoolExecutor(configuration.loadPoolSize, configuration.loadPoolSize, 0L, TimeUnit.MILLISECONDS,
                taskQueue, configuration.loadThreadFactory);
    }

    private ExecutorService createLoadExecutor() {
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        return new ThreadPoolExecutor(configuration.displayPoolSize, configuration.displayPoolSize, 0L,
                TimeUnit.MILLISECONDS, taskQueue, configuration.displayThreadFactory);
    }

    /**
     * A null config is rejected; once a configuration is set, later calls leave it unchanged.
     */
    public synchronized void setConfiguration(ImageLoaderConfiguration config) {
        if (config == null)
            throw new IllegalArgumentException("ImageLoaderConfiguration 不能为空");
        if (configuration == null) {
            this.configuration = config;
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImageWithOptions(uri, imageView, null, null);
    }

    /**
     * @param uri 要加载的图片的Uri地址
     * @param imageView 展示图片的imageview
     * @param options 展示图片的配置，如缓存模式
     * @param listener 当下载失败或者加载完毕时的回调接口
     */
    public void displayImageWithOptions(String uri, ImageView imageView, DisplayOptions options,
                                        ImageLoadingListener listener) {
        if (configuration == null) {
            throw new RuntimeException("ImageLoaderConfiguration 没有被初始化");
        }
        if (imageView == null) {
            return;
        }
        if (listener == null) {
            listener = emptyListener;
        }

        if (options == null) {
            options = configuration.defaultOptions;
        }

        // An empty URI clears the view's key so its in-flight tasks cancel, blanks the view, and
        // reports completion with null.
        if (uri == null || uri.length() == 0) {
            viewKeys.remove(imageView.hashCode());
            listener.onLoadingStarted();
            imageView.setImageBitmap(null);
            listener.onLoadingComplete(null);
        } else {
            ImageSize targetSize = determineImageSize(imageView);
            String memoryCacheKey = ImageKeyGenerator.generateKey(uri, targetSize, options);// 相同的uri和size会生成相同的key
            // Recorded before the cache lookup so that an older task for this view sees a
            // different key and drops its result.
            viewKeys.put(imageView.hashCode(), memoryCacheKey);

            // 设置图片
            Bitmap bmp = this.configuration.memoryCache.get(memoryCacheKey);
            // A recycled cached bitmap counts as a miss.
            if (bmp != null && !bmp.isRecycled()) {
                listener.onLoadingStarted();
                imageView.setImageBitmap(bmp);
                listener.onLoadingComplete(bmp);
            } else {
                listener.onLoadingStarted();
                ensureExecutors();

                ImageLoadingInfo loadingInfo = new ImageLoadingInfo(uri, imageView, targetSize, options, listener, getUrlLock(uri));
                // new Handler() binds to the calling thread's Looper, so this method must be
                // called on a thread that has one, normally the main thread, where display and
                // callbacks are posted.
                LoadAndDisplayTask displayTask = new LoadAndDisplayTask(this.configuration, loadingInfo, new Handler(), taskExecutor);

                loadExecutor.submit(displayTask);
            }
        }
    }

    public AtomicBoolean getPaused() {
        return paused;
    }

    /**
     * Only removes the key; a running task notices at its next isTaskNotActual check and reports
     * cancellation.
     */
    public void cancelDisplayTask(ImageView imageView) {
        viewKeys.remove(imageView.hashCode());
    }
}
