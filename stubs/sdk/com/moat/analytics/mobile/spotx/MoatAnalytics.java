// Stand-in for Moat's analytics entry point (not served here): started once for an application.
package com.moat.analytics.mobile.spotx;

import android.app.Application;

public final class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();
    MoatOptions options;
    Application application;

    private MoatAnalytics() {}

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public synchronized void start(MoatOptions options, Application application) {
        if (this.application == null) {
            this.options = options;
            this.application = application;
        }
    }
}
