package com.jaldatec.common.sdk.async;

/**
 * Receives the outcome of an asynchronous operation; an implementation gets exactly one of
 * onFailure or onSuccess per call it is passed to.
 */
public interface AsyncCallback<T> {

	/**
	 * It got some exception while executing some asynchronous operation.
	 * @param maybeException - The exception occurred during async operation
	 */
	void onFailure(Throwable maybeException);

	/**
	 * It succeeded to call the function successfully
	 * @param result - The returned result after the method call
	 */
	void onSuccess(T result);
}
