// Stand-in for the OM SDK's session configuration (not served here).
package com.iab.omid.library.spotxtv.adsession;

public final class AdSessionConfiguration {
    final Owner impressionOwner;
    final Owner videoEventsOwner;
    final boolean isolateVerificationScripts;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolate) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
        this.isolateVerificationScripts = isolate;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is required");
        }
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner, isolateVerificationScripts);
    }
}
