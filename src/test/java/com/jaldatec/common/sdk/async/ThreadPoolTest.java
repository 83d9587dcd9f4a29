/*
 * Checks ThreadPool's threads, shutdown and error handling. One test blocks two tasks on a shared
 * latch so they can only finish by running at once on two threads named from the pool's prefix.
 * Others expect that a task given after shutdown is dropped with a logged throwable, that reset()
 * shuts the shared instance down and getInstance() then builds a new one, and that an exception
 * from a task reaches the default uncaught-exception handler.
 */
package com.jaldatec.common.sdk.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

	@Test
	public void runsTasksOnTheNamedPoolsThreads() throws InterruptedException {
		ThreadPool pool = new ThreadPool(2, "Worker");
		final Set<String> threads = ConcurrentHashMap.newKeySet();
		// A count of 2 reaches 0 only when both tasks have started; on a single thread the first
		// would wait out its 5 s timeout.
		final CountDownLatch started = new CountDownLatch(2);
		for (int i = 0; i < 2; i++) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					threads.add(Thread.currentThread().getName());
					started.countDown();
					try {
						// Both tasks wait for each other, so they must run on two threads at once.
						started.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException ignored) {
					}
				}
			});
		}
		// Returns only after both tasks end, so the latch count and the name set are final for the
		// assertions.
		pool.shutdownAndAwaitTermination();

		assertEquals(0, started.getCount());
		assertEquals(2, threads.size());
		for (String name : threads) {
			// Names are expected as the given name followed by " - ", e.g. "Worker - …".
			assertTrue(name, name.startsWith("Worker - "));
		}
	}

	@Test
	public void afterShutdownATaskIsLoggedAndDropped() {
		ThreadPool pool = new ThreadPool(1, "Closing");
		pool.shutdownAndAwaitTermination();
		assertTrue(pool.isShutdown());

		final AtomicBoolean ran = new AtomicBoolean();
		// execute() on a shut-down pool must not throw; the test expects the task to stay unrun
		// and a log entry starting "Failed to execute task" with a throwable.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ran.set(true);
			}
		});

		assertFalse(ran.get());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logged |= item.msg.startsWith("Failed to execute task") && item.throwable != null;
		}
		assertTrue(logged);
	}

	@Test
	public void resetGivesAFreshSharedPool() {
		ThreadPool first = ThreadPool.getInstance();
		assertFalse(first.isShutdown());
		// reset() is expected to shut the current shared pool down, which the next assertion
		// checks on the old reference.
		ThreadPool.reset();

		assertTrue(first.isShutdown());
		ThreadPool second = ThreadPool.getInstance();
		assertNotSame(first, second);
		assertFalse(second.isShutdown());
	}

	@Test
	public void aFailingTaskIsReportedToItsThread() throws InterruptedException {
		final CountDownLatch reported = new CountDownLatch(1);
		// The default handler is JVM-wide state, so the earlier one is kept and put back in the
		// finally block.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// Only the task's own exception counts, so unrelated uncaught exceptions cannot
				// release the latch.
				if ("broken".equals(e.getMessage())) {
					reported.countDown();
				}
			}
		});
		ThreadPool pool = new ThreadPool(1, "Failing");
		try {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("broken");
				}
			});
			// Fails the test if the exception has not been reported within 5 s.
			assertTrue(reported.await(5, TimeUnit.SECONDS));
		} finally {
			pool.shutdownAndAwaitTermination();
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
