/*
 * Replaces QueuedWork.queue under Robolectric so every queued preference write runs at once on the
 * calling thread. shouldDelay is ignored, so the end-of-test reset finds nothing left in the queue
 * to drop.
 */
package h5.sgs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow (robolectric.properties): QueuedWork runs each preference write at once, on the thread
 * that asks for it. Robolectric's reset at the end of a test drops the writes still queued; a commit()
 * that a worker thread made just then (an init's or an error-table refresh's) would wait for good and
 * hold that worker's executor for every later test.
 */
@Implements(className = "android.app.QueuedWork", isInAndroidSdk = false)
public class InlineQueuedWork {

    @Implementation
    protected static void queue(Runnable work, boolean shouldDelay) {
        work.run();
    }
}
