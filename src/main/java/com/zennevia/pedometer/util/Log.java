package com.zennevia.pedometer.util;

/**
 * The pedometer SDK's log: android.util.Log under one tag.
 */
public class Log {
	private static final String TAG = "Pedometer";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(Class<?> c, Throwable t) {
		android.util.Log.e(TAG, c.getSimpleName(), t);
	}
}
