/*
 * Checks the image loader against the local test server, from download to display and then to a
 * second display served from its caches. A listener records the first success or failure, and
 * `await` keeps running the main looper until one of them arrives. The tests then check both the
 * listener and the `ImageView`. `setUp` runs before each test so that the loader is initialised
 * and `base` points at the server's static folder.
 */
package com.baidu.platformsdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import h5.sgs.stub.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private String base;

    @Before
    public void setUp() {
        base = TestServer.get().baseUrl() + "/static/";
        ImageLoader.init(RuntimeEnvironment.getApplication());
    }

    static class Recorder implements ImageLoadingListener {
        /**
         * Counts failures instead of setting a flag, so a test can assert that exactly one failure
         * callback fired.
         */
        final AtomicInteger failed = new AtomicInteger();
        /**
         * Volatile, so a bitmap written by a callback on another thread is seen by the polling
         * loop in `await`.
         */
        volatile Bitmap loaded;

        public void onLoadingStarted() { }
        public void onLoadingFailed() { failed.incrementAndGet(); }
        public void onLoadingComplete(Bitmap bitmap) { loaded = bitmap; }
        public void onLoadingCancelled() { }
    }

    private void await(Recorder r) throws InterruptedException {
        // Polls at most 500 times at 10 ms each, about five seconds, and stops as soon as either
        // callback has fired. On timeout it returns quietly and leaves the assertions to fail.
        for (int i = 0; i < 500 && r.loaded == null && r.failed.get() == 0; i++) {
            Thread.sleep(10);
            // Each round runs the tasks queued on the main looper, because callbacks posted there
            // run only when the looper is idled.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadsDecodesAndSetsTheBitmapThenServesItFromTheCaches() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Recorder r = new Recorder();
        String uri = base + "banner1.png";
        ImageLoader.getInstance().displayImageWithOptions(uri, view, null, r);
        await(r);
        assertNotNull(r.loaded);
        assertEquals(64, r.loaded.getWidth());
        assertEquals(48, r.loaded.getHeight());
        // The view shows the same bitmap that the listener received.
        assertEquals(r.loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());

        // a second view of the same size is served from memory at once
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        // There is no `await` here, so the next assertion holds only if `displayImage` sets the
        // cached bitmap before it returns.
        ImageLoader.getInstance().displayImage(uri, again);
        assertEquals(r.loaded, ((BitmapDrawable) again.getDrawable()).getBitmap());
    }

    @Test
    public void aFailedDownloadReportsFailureAndSetsNothing() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Recorder r = new Recorder();
        ImageLoader.getInstance().displayImageWithOptions(base + "missing.gif", view, null, r);
        await(r);
        // Exactly one failure: a repeated report would make this 2.
        assertEquals(1, r.failed.get());
        assertNull(r.loaded);
        assertNull(view.getDrawable());
    }
}
