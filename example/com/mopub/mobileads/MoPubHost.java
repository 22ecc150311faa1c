/*
 * Drives the SpotX MoPub interstitial adapter the way the MoPub SDK would, and records each
 * listener callback as a short string. run loads the adapter with this object as its listener and
 * waits for the first callback. Only when "loaded" has been recorded does it show the ad, bring up
 * SpotXActivity and wait for "dismissed". It then invalidates the adapter on either path and
 * returns the recorded calls in arrival order.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.brarevio.internal.view.SpotXActivity;
import com.brarevio.testing.Host;
import com.brarevio.v4.adapters.mopub.SpotXInterstitial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The MoPub SDK's part for a custom event interstitial: load, show once loaded, invalidate. */
public class MoPubHost implements CustomEventInterstitial.CustomEventInterstitialListener {
    /**
     * A copy-on-write list lets the poll predicates read the record while callbacks append to it,
     * whatever thread they arrive on.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    public static List<String> run(Activity activity, Map<String, String> serverExtras) {
        final MoPubHost host = new MoPubHost();
        CustomEventInterstitial interstitial = new SpotXInterstitial();
        interstitial.loadInterstitial(activity, host, new HashMap<String, Object>(), serverExtras);
        // Any first callback ends this wait, so a failed load returns at once without showing.
        Host.pumpUntil("MoPub load", () -> !host.calls.isEmpty());
        if (host.calls.contains("loaded")) {
            interstitial.showInterstitial();
            Host.pump(50);
            // The short pump gives showInterstitial time to act before SpotXActivity is started
            // for the ad to play in.
            Host.startNext(activity, SpotXActivity.class);
            Host.pumpUntil("MoPub dismissed", () -> host.calls.contains("dismissed"));
        }
        interstitial.onInvalidate();
        // Returns the recording list itself, not a copy.
        return host.calls;
    }

    @Override public void onInterstitialLoaded() { calls.add("loaded"); }
    /**
     * A failure is recorded with the error code's enum name appended, for example "failed "
     * followed by that name.
     */
    @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { calls.add("failed " + errorCode.name()); }
    @Override public void onInterstitialShown() { calls.add("shown"); }
    @Override public void onInterstitialClicked() { calls.add("clicked"); }
    @Override public void onInterstitialImpression() { calls.add("impression"); }
    @Override public void onLeaveApplication() { calls.add("leftApplication"); }
    @Override public void onInterstitialDismissed() { calls.add("dismissed"); }
}
