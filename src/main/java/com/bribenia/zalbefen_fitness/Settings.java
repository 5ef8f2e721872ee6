package com.bribenia.zalbefen_fitness;

/**
 * Build-time switches and keys.
 */
public class Settings {

    /** Key of the crash reporting service; empty, so no report is sent. */
    public static String BugSenseKey = "";

    /** Starts TestTimerService at the app's start; the test* switches choose its feeds. */
    public static boolean startTestService = false;
    public static boolean testHRM = false;
    public static boolean testVIDDON_REALTIME = false;
    public static boolean testVIDDON_OFFLINE = false;
    public static boolean testPRILABEX = false;

    /** Raising it drops and creates every table again. */
    public static final int databaseVersion = 1;

    /** Height shown before the user enters one, in centimetres. */
    public static Integer default_height_cm = 170;

    /** Consumer key and secret of the fitness cloud. */
    public static String mymapfitness_key = "";
    public static String mymapfitness_secret_key = "";

    /** Address (host[:port]) that serves the fitness cloud's API; empty uses the cloud's own host. */
    public static String mymapfitness_server = "";

    /**
     * A track file (a file: or content: URI, or an http URL; lines of lon,lat,accuracy,time) that
     * the fitness cloud's recording replays through its GPS mock; empty records the GPS.
     */
    public static String mymapfitness_gps_track = "";
}
