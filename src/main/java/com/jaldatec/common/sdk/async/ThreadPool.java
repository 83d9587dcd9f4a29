package com.jaldatec.common.sdk.async;

import com.jaldatec.common.sdk.util.Ln;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that is used to execute runnables
 */

public class ThreadPool {

	/**
	 * Shared by getInstance and shutdownAndAwaitTermination, so creating the singleton and
	 * shutting a pool down never run at the same time.
	 */
	private static final Object lock = new Object();
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built pool to other
	 * threads.
	 */
	private static volatile ThreadPool threadPool;

	private ExecutorService pool;

	/**
	 * When an {@code ExecutorService} has been shut down, actively executing
	 * tasks are not cancelled.
	 * This method waits for a fixed time period to allow actively executing tasks to complete.
	 * If the specified time period elapsed, then shutdownNow is called- all actively executing
	 * tasks are canceled.
	 *
	 * Default value = 1 sec
	 */
	private static final int SHUTTING_DOWN_AWAITING_SECONDS = 1;

	/**
	 * Shuts the current singleton down so the next getInstance call builds a fresh pool.
	 */
	public static synchronized void reset() {
		if (threadPool != null) {
			threadPool.shutdownAndAwaitTermination();
		}
		threadPool = null;
	}

	/**
	 * Returns the ThreadPool object.
	 */
	public static ThreadPool getInstance() {
		if (threadPool == null) {
			synchronized (lock) {
				// Checked again inside the lock because another thread may have created the pool
				// while this one was waiting.
				if (threadPool == null)
					threadPool = new ThreadPool();
			}
		}
		return threadPool;
	}

	/**
	 * Creates a ThreadPool object.
	 *
	 * @param poolSize
	 *             Number of Threads in the ThreadPool
	 * @param poolName
	 *             Name for the Threads to be created
	 */
	public ThreadPool(final int poolSize, final String poolName) {

		ThreadFactory threadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				final Thread t = Executors.defaultThreadFactory()// Default
				                                                 // implementation
				        .newThread(r);

				// Rename
				t.setName(poolName + " - " + t.getName());// renaming for
				                                          // showing the
				                                          // required name

				return t;
			}
		};

		// Zero or a negative size means an unbounded cached pool, 1 a single worker thread, and
		// anything larger a fixed pool of that size.
		if (poolSize <= 0)
			pool = Executors.newCachedThreadPool(threadFactory);
		else if (poolSize == 1)
			pool = Executors.newSingleThreadExecutor(threadFactory);
		else
			pool = Executors.newFixedThreadPool(poolSize, threadFactory);
	}

	/**
	 * Creates a ThreadPool object.
	 */
	public ThreadPool() {
		// Size 0 selects the cached pool, so threads are made on demand and named "Default -
		// pool-N-thread-M".
		this(0, "Default");
	}

	/**
	 * Executes the task in the first available Thread in the ThreadPool; an exception thrown by
	 * the task reaches that thread's uncaught exception handler.
	 */
	public void execute(Runnable task) {
		try {
			// After shutdown the pool field is null, so this throws NullPointerException; that,
			// like a rejected task, is only logged and the task is dropped.
			pool.execute(task);
		} catch (Exception e) {
			Ln.e(e, "Failed to execute task " + task);
		}
	}

	/**
	 * Shuts the pool down, waiting a short while for running tasks to finish.
	 */
	public void shutdownAndAwaitTermination() {
		synchronized (lock) {

			if (pool == null)
				return;

			// Disable new tasks from being submitted
			pool.shutdown();

			try {
				// Wait a while for existing tasks to terminate
				if (!pool.awaitTermination(SHUTTING_DOWN_AWAITING_SECONDS, TimeUnit.SECONDS)) {
					pool.shutdownNow(); // Cancel currently executing tasks
					// Wait a while for tasks to respond to being cancelled
					if (!pool.awaitTermination(SHUTTING_DOWN_AWAITING_SECONDS, TimeUnit.SECONDS)) {
						Ln.w("Pool did not terminate");
					}
				}
			} catch (final InterruptedException ie) {
				// (Re-)Cancel if current thread also interrupted
				pool.shutdownNow();
				// Preserve interrupt status
				Thread.currentThread().interrupt();
			} finally {
				// Clearing the field makes further shutdowns return at once and makes isShutdown
				// report true.
				pool = null;
			}
		}
	}

	public boolean isShutdown() {
		// The pool is released once it has been shut down
		return pool == null || pool.isShutdown();
	}
}
