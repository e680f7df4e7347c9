/*
 * Checks that Disposable and CallbackAdapter work together. A callback fired through the adapter
 * on a worker thread is posted to the main looper rather than run in place. Once the Disposable is
 * disposed, later results are dropped. Wrapping null gives a callback that can be invoked without
 * failing.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    @Test
    public void adaptedResultFromAWorkerArrivesOnTheMainThreadAndDisposedOnesAreDropped() throws Exception {
        final List<String> results = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        final Disposable<String> disposable = Disposable.create(new ICallback<String>() {
            @Override
            public void onCallback(int code, String msg, String data) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                results.add(code + ":" + data);
            }
        });
        final ICallback<String> adapted = CallbackAdapter.wrap((ICallback<String>) disposable);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                adapted.onCallback(0, "ok", "first");
            }
        });
        worker.start();
        worker.join();
        // join guarantees the worker has already called back, so an empty list proves the result
        // was queued and not delivered on the worker.
        assertTrue(results.isEmpty());
        // Running the main looper's queued tasks is what delivers the result.
        ShadowLooper.idleMainLooper();
        assertEquals("0:first", results.get(0));
        assertEquals(Boolean.TRUE, onMain.get(0));

        disposable.dispose();
        adapted.onCallback(1, "late", "second");
        // Wrapping null must still return a callable object, and invoking it must not throw.
        CallbackAdapter.wrap((ICallback<String>) null).onCallback(0, null, null);
        ShadowLooper.idleMainLooper();
        // Only the first result arrived: neither the call after dispose nor the null-wrapped call
        // added anything.
        assertEquals(1, results.size());
    }
}
