/*
 * Static wrappers over android.util.Log that file every message under the one TAG, so all of the
 * library's output can be filtered by a single tag; the private constructor keeps the class from
 * being instantiated.
 */
package com.jaldatec.common.sdk.util;

import android.util.Log;

/**
 * The library's logging: every message goes through android.util.Log under one tag.
 */
public final class Ln {

	private static final String TAG = "JaldatecSdk";

	private Ln() {}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void w(Throwable throwable) {
		Log.w(TAG, throwable);
	}

	public static void w(Throwable throwable, String message) {
		Log.w(TAG, message, throwable);
	}

	public static void e(Throwable throwable, String message) {
		Log.e(TAG, message, throwable);
	}
}
