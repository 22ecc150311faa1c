// Stand-in for Moat's reactive video tracker plugin (not served here): builds trackers for a partner.
package com.moat.analytics.mobile.spotx;

public class ReactiveVideoTrackerPlugin {
    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    ReactiveVideoTracker create() {
        return new ReactiveVideoTracker(partnerCode);
    }
}
