// Stand-in for Moat's tracker factory (not served here).
package com.moat.analytics.mobile.spotx;

public class MoatFactory {
    private MoatFactory() {}

    public static MoatFactory create() {
        return new MoatFactory();
    }

    /** Returns null until MoatAnalytics has been started, as no tracking can happen before. */
    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        if (MoatAnalytics.getInstance().application == null || plugin.partnerCode == null) {
            return null;
        }
        return plugin.create();
    }
}
