package com.brarevio.internal.utility;

import android.util.Log;

import com.brarevio.v4.SpotX;

/**
 * Facade class for Log. This class can be dropped into any class that logs using android.utils.Log
 * without modification (import aside, of course).
 */
public class SPXLog {
    /**
     * Set to false when android.util.Log cannot be loaded; every call then returns immediately.
     */
    private static boolean has_android_log = true;

    static {
        try {
            Class.forName("android.util.Log");
        } catch( Exception ex ) {
            has_android_log = false;
        }
    }

    /**
     * Log level constants are compile-time ints inlined here, so these calls do not need Log
     * loaded.
     */
    public static void v( String tag, String msg) { println(android.util.Log.VERBOSE, tag, msg, null); }
    public static void d( String tag, String msg) { println(android.util.Log.DEBUG, tag, msg, null); }
    public static void d( String tag, String msg, Throwable t) { println(android.util.Log.DEBUG, tag, msg, t); }
    public static void i( String tag, String msg) { println(android.util.Log.INFO, tag, msg, null); }
    public static void w( String tag, String msg) { println(android.util.Log.WARN, tag, msg, null); }
    public static void w( String tag, String msg, Throwable t) { println(android.util.Log.WARN, tag, msg, t); }
    public static void e( String tag, String msg) { println(android.util.Log.ERROR, tag, msg, null); }
    public static void e( String tag, String msg, Throwable t) { println(android.util.Log.ERROR, tag, msg, t); }

    public static void println(int priority, String tag, String msg) {
        println(priority, tag, msg, null);
    }

    public static void println(int priority, String tag, String msg, Throwable t) {
        // If we don't have any logging support, then there's nothing to do
        if(!has_android_log) return;

        // If the priority is below the minimum logging level, there's nothing to do
        if (priority < _minLogLevel())
            return;

        // Interpolate the exception string if there is one
        if (t != null) {
            // The stack trace is appended so the whole entry goes out in one println call.
            msg += "\n" + android.util.Log.getStackTraceString(t);
        }

        // Write it all out at once
        android.util.Log.println(priority, tag, msg);
    }

    public static boolean isLoggable(String tag, int level) {
        // Both this class's threshold and the platform's per-tag setting must allow the level.
        return level >= _minLogLevel() && android.util.Log.isLoggable(tag, level);
    }

    // Return the minimum logging level we'll log at
    private static int _minLogLevel() {
        // With debugMode off the threshold is ASSERT, so none of the v, d, i, w or e helpers
        // produce output.
        return (SpotX.debugMode) ? android.util.Log.VERBOSE : android.util.Log.ASSERT;
    }
}
