package com.velvadex.mmdk.utils;

/**
 * The SDK's log. Debug lines are written only when the build enables them; exceptions always.
 */
public final class Log {

    private Log() {
    }

    public static void debug(String msg) {
        // When disabled, the caller still builds the message, but nothing is written.
        if (Build.DEBUG_LOG_ENABLED) {
            android.util.Log.d(Build.DEBUG_TAG, msg);
        }
    }

    public static void debug(Throwable tr) {
        if (Build.DEBUG_LOG_ENABLED) {
            android.util.Log.d(Build.DEBUG_TAG, tr.toString(), tr);
        }
    }

    /**
     * Written whatever the build setting, at error level.
     */
    public static void exception(String msg) {
        android.util.Log.e(Build.DEBUG_TAG, msg);
    }

    public static void exception(String msg, Throwable tr) {
        android.util.Log.e(Build.DEBUG_TAG, msg, tr);
    }
}
