// Stand-in for the OM SDK's ad session (not served here): it records its view, start and finish.
package com.iab.omid.library.spotxtv.adsession;

import android.view.View;

import com.iab.omid.library.spotxtv.Omid;

import java.lang.ref.WeakReference;

/**
 * Only records flags and a weak view, unlike the OM SDK, whose session also signals start and
 * finish to the ad's web view.
 */
public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private WeakReference<View> adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        if (!Omid.isActive()) {
            throw new IllegalStateException("OM SDK is not activated");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = new WeakReference<View>(view);
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (started && !finished) {
            finished = true;
            adView = null;
        }
    }
}
