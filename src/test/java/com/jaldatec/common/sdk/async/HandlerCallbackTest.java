/*
 * Checks how HandlerCallback moves outcomes from worker threads to the main looper. Recorder logs
 * each UI callback and asserts it runs on the main looper's thread. deliverFromPool runs outcomes
 * on a one-thread ThreadPool, waits for the pool to end, then idles the main looper so the posted
 * calls run. The tests expect a success or failure followed by finally, nothing after cancel(),
 * and getContext to return the stored context only when asked for a matching type.
 */
package com.jaldatec.common.sdk.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerCallbackTest {

	/** Records each UI call, and fails it when it is not on the main looper's thread. */
	private static class Recorder extends HandlerCallback<String> {
		final List<String> calls = new ArrayList<String>();

		Recorder(Object context) {
			super(new Handler(Looper.getMainLooper()), context);
		}

		private void record(String call) {
			// A UI call that ran on the pool thread fails this assertion there rather than adding
			// to calls, so the expected list would not match.
			assertTrue(call, Looper.myLooper() == Looper.getMainLooper());
			calls.add(call);
		}

		@Override
		public void onSuccessForUI(String result) {
			record("success " + result);
		}

		@Override
		public void onFailureForUI(Throwable maybeException) {
			record("failure " + maybeException.getMessage());
		}

		@Override
		public void onFinallyForUI() {
			record("finally");
		}
	}

	/** Gives each outcome from a pool thread, then runs what reached the main looper. */
	private static void deliverFromPool(Runnable... outcomes) {
		ThreadPool pool = new ThreadPool(1, "Background");
		for (Runnable outcome : outcomes) {
			pool.execute(outcome);
		}
		// The pool must finish first so every post is queued; idle() then runs them on the test
		// thread, which owns the main looper.
		pool.shutdownAndAwaitTermination();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aResultFromAPoolThreadReachesTheMainThread() {
		final Recorder callback = new Recorder(null);
		deliverFromPool(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess("42");
			}
		});
		assertEquals(Arrays.asList("success 42", "finally"), callback.calls);
	}

	@Test
	public void aFailureIsDeliveredAndNothingAfterCancel() {
		final Recorder callback = new Recorder(null);
		deliverFromPool(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(new Exception("boom"));
				// After cancel() the late success and failure must produce no UI calls, so only
				// the first failure and its finally are expected.
				callback.cancel();
				callback.onSuccess("late");
				callback.onFailure(new Exception("late"));
			}
		});
		assertEquals(Arrays.asList("failure boom", "finally"), callback.calls);
	}

	@Test
	public void contextIsGivenOnlyForItsOwnType() {
		Application app = RuntimeEnvironment.getApplication();
		Recorder callback = new Recorder(app);

		assertSame(app, callback.getContext(Application.class));
		// The stored Application is no String, so a request for that type gives null instead of a
		// cast failure.
		assertNull(callback.getContext(String.class));
		// Clearing the context makes even the matching type give null.
		callback.setContext(null);
		assertNull(callback.getContext(Application.class));
	}
}
