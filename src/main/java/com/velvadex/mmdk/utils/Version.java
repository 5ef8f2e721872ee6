package com.velvadex.mmdk.utils;

/**
 * Access version number of library.
 */
public final class Version {

    /** MMDK version id */
    public static final long VERSION_ID = Build.VERSION_ID;
    /**
     * Copied from the package-private Build class so callers outside the package can read the
     * version.
     */
    public static final String VERSION_STRING = Build.VERSION_STRING;
    public static final String BUILD_STRING = Build.BUILD_STRING;

    private Version() {
        // preventing instantiation
    }

    /**
     * @return The build string for this MMDK release.
     */
    public static String getBuild() {
        return BUILD_STRING;
    }

    public static long getVersionId() {
        return VERSION_ID;
    }

    public static String getVersion() {
        return VERSION_STRING;
    }


    public static String getVersionFull() {
        // Combines version and build, e.g. "1.1.0" and "4aecfbf+" give "1.1.0 (4aecfbf+)".
        return getVersion() + " (" + getBuild() + ")";
    }

}
