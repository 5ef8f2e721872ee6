package com.zennevia.pedometer.util;

/**
 * The pedometer SDK's log, written to Android's log under one tag.
 */
public class Log {
	/**
	 * One tag lets every SDK line be filtered together.
	 */
	private static final String TAG = "pedometer";

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(Class<?> cls, Throwable e) {
		// The class name is the message, and the stack trace is logged with it.
		android.util.Log.e(TAG, cls.getName(), e);
	}
}
