/*
 * Checks MainThreadUtil.runOnMainThread. On the main thread the task runs at once and true is
 * returned. From another thread it is posted to the main looper and runs only when that looper
 * idles, and the true flag drops the same task if it is still queued. After release nothing runs
 * and false is returned.
 */
package cn.melbenex.sdk.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainThreadUtilTest {
    @Test
    public void runsAtOncePostsFromOtherThreadsAndStopsAfterRelease() throws Exception {
        List<String> ran = new ArrayList<>();
        assertTrue(MainThreadUtil.runOnMainThread(() -> ran.add("main")));
        assertEquals(List.of("main"), ran);

        Runnable posted = () -> ran.add(Looper.myLooper() == Looper.getMainLooper() ? "posted-on-main" : "wrong-thread");
        // the second post clears the first, still queued
        Thread worker = new Thread(() -> {
            MainThreadUtil.runOnMainThread(posted);
            MainThreadUtil.runOnMainThread(posted, true);
        });
        worker.start();
        worker.join();
        // Only the synchronous "main" entry exists until the main looper runs.
        assertEquals(1, ran.size());
        ShadowLooper.idleMainLooper();
        // The task was posted twice but runs once, on the main looper.
        assertEquals(List.of("main", "posted-on-main"), ran);

        MainThreadUtil.release();
        assertFalse(MainThreadUtil.runOnMainThread(() -> ran.add("late")));
        assertEquals(2, ran.size());
    }
}
