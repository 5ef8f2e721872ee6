package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the BugSense crash reporting library, which no registry serves: reports nothing.
 */
public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
