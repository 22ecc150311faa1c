/*
 * Runs interstitial players for real channel requests and checks the whole cycle. Load reports a
 * two-ad group. Start makes the app launch SpotXActivity, which plays both ads and finishes. Back
 * skips the rest of the group only once an ad is skippable, a page shutdown finishes with an
 * error, and failed loads report typed exceptions and launch nothing.
 */
package com.brarevio.v4;

import static com.brarevio.testing.Host.pageGot;
import static com.brarevio.testing.Host.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarevio.internal.view.SpotXActivity;
import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.exceptions.SPXMissingParamException;
import com.brarevio.v4.exceptions.SPXNoAdsException;
import com.brarevio.v4.exceptions.SPXPlaybackException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpotXInterstitialAdPlayerTest {
    /**
     * The host activity from which the player launches SpotXActivity.
     */
    private final Activity app = Host.appActivity().get();

    /**
     * Pumps 50 ms so the player's startActivity is recorded, then builds SpotXActivity from that
     * intent. startNext fails if no such launch happened.
     */
    private ActivityController<SpotXActivity> start(SpotXInterstitialAdPlayer player) {
        player.start();
        Host.pump(50);
        return Host.startNext(app, SpotXActivity.class);
    }

    @Test
    public void playsTheGroupInSpotXActivityAndFinishes() {
        final RecordingObserver observer = new RecordingObserver(Host.channelRequest("85394"));
        SpotXInterstitialAdPlayer player = Host.loadInterstitial(app, observer);
        assertNull(observer.loadError);
        // Channel 85394 loads a group of exactly two ads, in the order standin-ad-1 then
        // standin-ad-2.
        assertEquals(2, observer.group.ads.size());
        assertEquals("standin-ad-1", observer.group.ads.get(0).id);
        assertEquals("standin-ad-2", observer.group.ads.get(1).id);

        final ActivityController<SpotXActivity> shown = start(player);
        pumpUntil("group complete", () -> observer.has("groupComplete"));
        assertTrue(observer.snapshot().toString(), observer.snapshot().containsAll(Arrays.asList(
                "groupStart", "start standin-ad-1", "time standin-ad-1", "complete standin-ad-1",
                "start standin-ad-2", "complete standin-ad-2")));
        // After the group completes, the activity finishes.
        pumpUntil("activity finished", () -> shown.get().isFinishing());
    }

    @Test
    public void backSkipsTheGroupOnceSkippable() {
        final RecordingObserver observer = new RecordingObserver(Host.channelRequest("85394"));
        final ActivityController<SpotXActivity> shown = start(Host.loadInterstitial(app, observer));
        pumpUntil("first ad", () -> observer.has("start standin-ad-1"));
        // Back during the first ad, before any skippable state, sends nothing: no control.skip
        // after 100 ms.
        shown.get().onBackPressed();
        Host.pump(100);
        assertFalse(pageGot("control.skip"));

        // Waits until standin-ad-2 reports itself skippable, then pumps 50 ms before pressing back
        // again.
        pumpUntil("skippable", () -> observer.has("skippable standin-ad-2 true"));
        Host.pump(50);
        // Now back skips: standin-ad-2 never completes, and the RPC carries skipAll true for the
        // whole group.
        shown.get().onBackPressed();
        pumpUntil("group complete", () -> observer.has("groupComplete"));
        assertTrue(observer.has("skip standin-ad-2"));
        assertFalse(observer.has("complete standin-ad-2"));
        assertTrue(Host.pageLog().toString().contains("\"skipAll\":true"));
        pumpUntil("activity finished", () -> shown.get().isFinishing());
    }

    @Test
    public void anErrorFinishesTheActivity() {
        final RecordingObserver observer = new RecordingObserver(Host.channelRequest("85394"));
        final ActivityController<SpotXActivity> shown = start(Host.loadInterstitial(app, observer));
        pumpUntil("first ad", () -> observer.has("start standin-ad-1"));
        // The page shuts down mid-ad. The observer gets an SPXPlaybackException, and the activity
        // finishes.
        Host.page(Host.runtimeWebView(shown.get().getWindow().getDecorView())).sendShutdown("stopped by the page");
        pumpUntil("activity finished", () -> shown.get().isFinishing());
        assertTrue(observer.error instanceof SPXPlaybackException);
    }

    @Test
    public void loadErrors() {
        // A null request fails the load with SPXMissingParamException and no group.
        RecordingObserver noRequest = new RecordingObserver(null);
        Host.loadInterstitial(app, noRequest);
        assertTrue(noRequest.loadError instanceof SPXMissingParamException);
        assertNull(noRequest.group);

        // An unknown channel loads with SPXNoAdsException.
        RecordingObserver unknown = new RecordingObserver(Host.channelRequest("no-such-channel"));
        SpotXInterstitialAdPlayer player = Host.loadInterstitial(app, unknown);
        assertTrue(unknown.loadError instanceof SPXNoAdsException);
        // start after a failed load launches no activity.
        player.start();
        Host.pump(50);
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }
}
