package org.cyridor.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppExecutorsTest {
    @Test
    public void workRunsOnItsThreads() throws Exception {
        AppExecutors executors = AppExecutors.getInstance();
        Thread main = Thread.currentThread();
        AtomicReference<Thread> net = new AtomicReference<>();
        AtomicReference<Thread> disk = new AtomicReference<>();
        AtomicReference<Thread> timed = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(3);
        executors.networkIO().execute(() -> { net.set(Thread.currentThread()); done.countDown(); });
        executors.diskIO().execute(() -> { disk.set(Thread.currentThread()); done.countDown(); });
        executors.scheduler().schedule(() -> { timed.set(Thread.currentThread()); done.countDown(); }, 20, TimeUnit.MILLISECONDS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(main, net.get());
        assertNotSame(main, disk.get());
        assertNotSame(main, timed.get());

        AtomicReference<Thread> posted = new AtomicReference<>();
        executors.networkIO().execute(() -> executors.mainThread().post(() -> posted.set(Thread.currentThread())));
        long end = System.currentTimeMillis() + 5000;
        while (posted.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(main, posted.get());
        assertEquals(Looper.getMainLooper(), executors.mainThread().getLooper());
    }
}
