/*
 * Holds package-private constants for the library version, build identifier, and a debug logging
 * switch and tag.
 */
package com.velvadex.mmdk.utils;

class Build {

    static final long VERSION_ID = 110L;
    static final String VERSION_STRING = "1.1.0";
    static final String BUILD_STRING = "4aecfbf+";

    static final boolean DEBUG_LOG_ENABLED = false;
    static final String DEBUG_TAG = "mmdk";

    private Build() {
        // preventing instantiation
    }

}
