// Stand-in for Moat's analytics options (not served here).
package com.moat.analytics.mobile.spotx;

public class MoatOptions {
    public boolean loggingEnabled = true;
}
