/*
 * Records, as short strings under its own lock, every callback a player makes, such as "start
 * standin-ad-1" or "skippable standin-ad-2 true". The callbacks run on the player's thread. Tests
 * poll has or snapshot from their own thread until an entry appears. Then they read the volatile
 * fields the callbacks filled in.
 */
package com.brarevio.testing;

import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;
import java.util.List;

/** An app's observer: hands out one request and writes down every callback. */
public class RecordingObserver implements SpotXAdPlayer.Observer, SpotXAdPlayer.SkippabilityObserver {
    /**
     * Guarded by this object's lock in add, has and snapshot.
     */
    public final List<String> calls = new ArrayList<String>();
    public final SpotXRequest request;
    /**
     * The volatile fields are written on the callback thread and read by the polling test thread.
     */
    public volatile SpotXAdGroup group;
    public volatile Exception loadError;
    public volatile Exception error;
    /**
     * Holds the thread that delivered onGroupComplete.
     */
    public volatile Thread groupCompleteThread;

    public RecordingObserver(SpotXRequest request) {
        this.request = request;
    }

    private synchronized void add(String call) {
        calls.add(call);
    }

    public synchronized boolean has(String call) {
        return calls.contains(call);
    }

    /**
     * Returns a copy, so callers can iterate it while callbacks keep adding entries.
     */
    public synchronized List<String> snapshot() {
        return new ArrayList<String>(calls);
    }

    /**
     * The same request is returned on every call. It may be null, which makes loading fail with a
     * missing-parameter error.
     */
    @Override public SpotXRequest requestForPlayer(SpotXAdPlayer sender) { return request; }
    /**
     * group and loadError are set before "loaded" is added. So once has("loaded") is true, both
     * fields are already visible to the test.
     */
    @Override public void onLoadedAds(SpotXAdPlayer sender, SpotXAdGroup group, Exception error) {
        this.group = group;
        this.loadError = error;
        add("loaded");
    }
    @Override public void onGroupStart(SpotXAdGroup group) { add("groupStart"); }
    @Override public void onGroupComplete(SpotXAdGroup group) {
        groupCompleteThread = Thread.currentThread();
        add("groupComplete");
    }
    /**
     * Entries take the form "verb id", for example "start standin-ad-1".
     */
    @Override public void onStart(SpotXAd ad) { add("start " + ad.id); }
    @Override public void onComplete(SpotXAd ad) { add("complete " + ad.id); }
    @Override public void onPlay(SpotXAd ad) { add("play " + ad.id); }
    @Override public void onPause(SpotXAd ad) { add("pause " + ad.id); }
    @Override public void onSkip(SpotXAd ad) { add("skip " + ad.id); }
    @Override public void onUserClose(SpotXAd ad) { add("userClose " + ad.id); }
    @Override public void onTimeUpdate(SpotXAd ad, double currentTime) { add("time " + ad.id); }
    /**
     * The ad may be null, which records "error null".
     */
    @Override public void onError(SpotXAd ad, Exception error) {
        this.error = error;
        add("error " + (ad == null ? null : ad.id));
    }
    @Override public void onClick(SpotXAd ad) { add("click " + (ad == null ? null : ad.id)); }
    @Override public void onSkippableStateChange(SpotXAd ad, boolean skippable) {
        add("skippable " + (ad == null ? null : ad.id) + " " + skippable);
    }
}
