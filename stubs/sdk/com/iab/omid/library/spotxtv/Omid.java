// Stand-in for the OM SDK's Omid entry point (not served here): activation only.
package com.iab.omid.library.spotxtv;

import android.content.Context;

public final class Omid {
    private static final String VERSION = "1.2.0-stand-in";
    private static boolean active;

    private Omid() {}

    public static String getVersion() {
        return VERSION;
    }

    /** Activates once for a matching API version and a context; a mismatch refuses. */
    public static synchronized boolean activateWithOmidApiVersion(String version, Context context) {
        if (context == null || !VERSION.equals(version)) {
            return false;
        }
        active = true;
        return true;
    }

    public static boolean isActive() {
        return active;
    }
}
