package com.jaldatec.common.sdk.async;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Forwards results to a Handler's thread, held only weakly so a pending callback does not keep the
 * handler or its context alive.
 */
public class HandlerCallback<T> implements AsyncCallback<T> {

	private WeakReference<Handler> handler;
	private WeakReference<Object> context;

	private boolean isCancelled = false;

	public HandlerCallback(Handler handler, Object context) {
		this.handler = new WeakReference<Handler>(handler);
		this.context = new WeakReference<Object>(context);
	}

	@Override
	public final void onFailure(final Throwable exception) {
		Handler handler = this.handler.get();
		// A collected handler or a cancelled callback drops the result silently, so neither the UI
		// methods nor onFinallyForUI run.
		if (handler == null || isCancelled) {
			return;
		}

		// The failure and finally hooks run in one posted task, so onFinallyForUI always follows
		// onFailureForUI directly on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailureForUI(exception);
				onFinallyForUI();
			}
		});
	}

	@Override
	public final void onSuccess(final T result) {
		Handler handler = this.handler.get();
		// Cancellation is checked only here; a result posted before cancel() is still delivered.
		if (handler == null || isCancelled) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccessForUI(result);
				onFinallyForUI();
			}
		});
	}

	private Object getContext() {
		// The context field becomes null after setContext(null), so it is checked before
		// dereferencing.
		return context == null ? null : context.get();
	}

	public void setContext(Object context) {
		if (context == null) {
			if (this.context != null) {
				this.context.clear();
			}
			this.context = null;
		} else {
			this.context = new WeakReference<Object>(context);
		}
	}

	@SuppressWarnings("unchecked")
	protected <TYPE> TYPE getContext(Class<TYPE> clazz) {
		if (clazz == null) {
			return null;
		}

		Object context = getContext();
		// Returns null when the context was collected or is not of the requested type, instead of
		// throwing on the cast.
		if (clazz.isInstance(context)) {
			return (TYPE) context;
		}
		return null;
	}

	public void cancel() {
		// Not volatile, so a cancel on one thread may not be seen at once by the thread delivering
		// the result.
		this.isCancelled = true;
	}

	// Should be overridden

	/**
	 * Invoked on the handler's thread, followed by {@link #onFinallyForUI()}, when the operation failed.
	 * Note: the caller needs to override this method first
	 */
	public void onFailureForUI(Throwable maybeException) {}

	/**
	 * Invoked on the handler's thread, followed by {@link #onFinallyForUI()}, when the operation returned a result.
	 * Note: the caller needs to override this method first
	 */
	public void onSuccessForUI(T result) {}

	/**
	 * Be invoked last to all the other success or failure callback methods
	 */
	public void onFinallyForUI() {}
}
