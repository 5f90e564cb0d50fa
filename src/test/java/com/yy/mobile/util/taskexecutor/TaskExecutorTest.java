/*
 * Tests YYTaskExecutor and its helpers: tasks run on named pool threads, delayed and main-thread
 * posts honour delays and removal, and queue executors run one task at a time in order. It also
 * checks that the adapter and the DNS executor limit how many tasks run at once. Pool threads post
 * callbacks to the main looper, which Robolectric does not run by itself, so idleUntil keeps
 * idling it while waiting. mostAtOnce measures peak concurrency, and setUp sets the app context
 * before each test.
 */
package com.yy.mobile.util.taskexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.smartdns.GSLBDnsExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Before
    public void setUp() {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until cond holds (pool threads post results to it). */
    private static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. The final assert turns a timeout into a test
        // failure.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Wraps the checked InterruptedException so this can be called inside Runnable lambdas.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs n tasks through submit; returns the most that ran at once. */
    private static int mostAtOnce(int n, java.util.function.Consumer<Runnable> submit) throws Exception {
        AtomicInteger running = new AtomicInteger(), most = new AtomicInteger(), done = new AtomicInteger();
        for (int i = 0; i < n; i++) {
            submit.accept(() -> {
                // Raises most to the running count whenever that is higher. The 30 ms sleep keeps
                // each task running long enough for overlaps to show.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                sleep(30);
                running.decrementAndGet();
                done.incrementAndGet();
            });
        }
        idleUntil(() -> done.get() == n);
        return most.get();
    }

    @Test
    public void tasksRunOnTheirPoolsThenCallBackOnMain() throws Exception {
        Map<String, String> threads = new ConcurrentHashMap<>();
        AtomicBoolean callbackOnMain = new AtomicBoolean();
        // The normal task records its thread name with isMainThread appended, so the expected
        // string ends in false. The callback records whether it ran on the main thread.
        YYTaskExecutor.execute(() -> threads.put("normal", Thread.currentThread().getName()
                + YYTaskExecutor.isMainThread()), () -> callbackOnMain.set(YYTaskExecutor.isMainThread()));
        YYTaskExecutor.execute(() -> threads.put("io", Thread.currentThread().getName()), YYTaskExecutor.TaskType.IO);
        YYTaskExecutor.execute(() -> threads.put("gift", Thread.currentThread().getName()), YYTaskExecutor.TaskType.GIFT);
        idleUntil(() -> callbackOnMain.get() && threads.size() == 3);
        assertTrue(threads.get("normal"), threads.get("normal").matches("YYNormalPool-\\d+false"));
        assertTrue(threads.get("io").startsWith("YYIOPool-"));
        assertTrue(threads.get("gift").startsWith("YYGiftPool-"));
    }

    @Test
    public void delayedTaskRunsAfterItsDelayUnlessRemoved() throws Exception {
        AtomicBoolean kept = new AtomicBoolean(), removed = new AtomicBoolean();
        Runnable toRemove = () -> removed.set(true);
        // The test drives these delays by advancing the main looper. After 900 ms the kept task
        // has not run, after 200 ms more it has, and the removed task never runs.
        YYTaskExecutor.execute(() -> kept.set(true), 1000);
        YYTaskExecutor.execute(toRemove, 1000);
        YYTaskExecutor.removeTask(toRemove);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // A real pause gives pool threads time to run the task if it had been released early.
        sleep(100);
        assertFalse(kept.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(kept::get);
        sleep(100);
        assertFalse(removed.get());
    }

    @Test
    public void mainThreadPostsIdleRunnablesAndRemoval() {
        List<String> ran = new ArrayList<>();
        Runnable dropped = () -> ran.add("dropped");
        Runnable droppedIdle = () -> ran.add("droppedIdle");
        // Idle runnables wait until the main queue has nothing else to do, so the plain post runs
        // first. Removal is expected to drop both the delayed post and the idle one.
        YYTaskExecutor.postIdleRunnableToMainThread(() -> ran.add("idle"));
        YYTaskExecutor.postIdleRunnableToMainThread(droppedIdle);
        YYTaskExecutor.postToMainThread(() -> ran.add("post"));
        YYTaskExecutor.postToMainThread(dropped, 10);
        YYTaskExecutor.removeRunnableFromMainThread(dropped);
        YYTaskExecutor.removeRunnableFromMainThread(droppedIdle);
        // Nothing has run yet because the main looper has not been idled.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Arrays.asList("post", "idle"), ran);
        assertTrue(YYTaskExecutor.isMainThread());
    }

    @Test
    public void queueExecutorRunsItsTasksOneAfterAnotherInOrder() throws Exception {
        IQueueTaskExecutor queue = YYTaskExecutor.createAQueueExcuter();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger i = new AtomicInteger();
        // Each submission numbers its task before queuing so order can be checked. A peak of 1
        // means no two tasks overlapped.
        assertEquals(1, mostAtOnce(5, task -> {
            int n = i.getAndIncrement();
            queue.execute(() -> {
                order.add(n);
                task.run();
            }, 0);
        }));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);

        // neither a task that throws nor a waiting head task that is removed stalls the queue
        BasicConfig.getInstance().setDebuggable(false); // a debug build rethrows the failure on the main thread
        AtomicBoolean afterFailure = new AtomicBoolean(), removedRan = new AtomicBoolean(), afterRemoval = new AtomicBoolean();
        // A task that throws must not stop the one queued after it.
        queue.execute(() -> {
            throw new IllegalStateException("task failed");
        }, 0);
        queue.execute(() -> afterFailure.set(true), 0);
        idleUntil(afterFailure::get);
        Runnable waiting = () -> removedRan.set(true);
        // This task waits 1000 ms at the head of the queue and is then removed. The task behind it
        // must still run, and after 2 s of looper time plus a real pause the removed task has
        // still not run.
        queue.execute(waiting, 1000);
        queue.execute(() -> afterRemoval.set(true), 0);
        queue.removeTask(waiting);
        idleUntil(afterRemoval::get);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sleep(100);
        assertFalse(removedRan.get());

        // removing a waiting task while another runs starts nothing before the running one ends
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // started signals that the first task is running, and release holds it there until the
        // test has removed second.
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        queue.execute(() -> {
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            ran.add("first");
        }, 0);
        Runnable second = () -> ran.add("second");
        queue.execute(second, 0);
        queue.execute(() -> ran.add("third"), 0);
        started.await();
        queue.removeTask(second);
        // Gives third time to start while first is still blocked, if removing second moved the
        // queue on. The final order shows it did not.
        sleep(100);
        release.countDown();
        idleUntil(() -> ran.size() == 2);
        assertEquals(Arrays.asList("first", "third"), ran);
    }

    @Test
    @Config(instrumentedPackages = "com.yy.mobile.util.taskexecutor") // own sandbox: other tests keep their pools
    public void destroyShutsThePools() {
        // destroy is expected to shut the normal, IO and gift pools, checked through
        // YYTaskExecutorHelper.
        YYTaskExecutor.destroy();
        assertTrue(YYTaskExecutorHelper.INSTANCE.getNormalPool().isShutdown());
        assertTrue(YYTaskExecutorHelper.INSTANCE.getIOThreadPool().isShutdown());
        assertTrue(YYTaskExecutorHelper.INSTANCE.getGiftSinglePool().isShutdown());
    }

    @Test
    public void adapterRunsNoMoreThanItsMaxAtOnce() throws Exception {
        // With 1 passed as the limit, at most one of the six tasks may run at a time.
        SdkNormalExecutorAdapter adapter = new SdkNormalExecutorAdapter(1, "test");
        assertEquals(1, mostAtOnce(6, adapter::execute));
    }

    @Test
    public void gslbExecutorCapsActiveTasksAndShutdownNowDropsTheQueued() throws Exception {
        GSLBDnsExecutor executor = new GSLBDnsExecutor();
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger done = new AtomicInteger();
        // Read while all 20 tasks block on release, so this is how many the executor started. The
        // test accepts 12 or 15.
        int max;
        try {
            for (int i = 0; i < 20; i++) {
                executor.addTask(() -> {
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                    done.incrementAndGet();
                });
            }
            max = executor.getActiveCount();
            assertTrue("max " + max, max == 12 || max == 15);
            // Called while tasks are still blocked, so queued tasks are dropped. After release
            // only the active ones finish, which makes done equal max.
            executor.shutdownNow(0);
        } finally {
            release.countDown();
        }
        idleUntil(() -> executor.getActiveCount() == 0);
        assertEquals(max, done.get());
    }

    @Test
    public void cpuCoreCountIsCountedFromSysfsAndRemembered() throws Exception {
        // Clears the remembered flag by reflection so the next getCpuCoreCount counts again
        // instead of reusing a value.
        Field counted = HardwareUtil.class.getDeclaredField("sHasInitCpuCoreCount");
        counted.setAccessible(true);
        counted.set(null, false);
        // A stored -1 makes the count come from the cpuN entries in sysfs. The result is at least
        // 1, and the raw count is written back to CommonPref.
        CommonPref.instance().putInt("CpuCoreCount", -1);
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        assertEquals(Math.max(1, cpus.length), HardwareUtil.getCpuCoreCount());
        assertEquals(cpus.length, CommonPref.instance().getInt("CpuCoreCount", -1));

        // With a positive stored value and the flag cleared, that value is returned as is.
        CommonPref.instance().putInt("CpuCoreCount", 7);
        counted.set(null, false);
        assertEquals(7, HardwareUtil.getCpuCoreCount());
        // Restores the real count and clears the flag so later callers see the real value.
        CommonPref.instance().putInt("CpuCoreCount", cpus.length);
        counted.set(null, false);
    }
}
