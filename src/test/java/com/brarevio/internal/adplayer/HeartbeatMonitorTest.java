/*
 * Tests heartbeat handling between the inline player and the runtime page. Each test gets a fresh
 * app activity, a recording observer on a channel request, and a loaded inline player. It also
 * gets the RuntimePage for the runtime web view in the activity's content view, which it drives.
 * The tests check three things. A shutdown message becomes a playback error carrying its text.
 * Once a group completes, no heartbeat error follows and the delivering thread ends. Silence is
 * tolerated while paused but raises a heartbeat error after resume.
 */
package com.brarevio.internal.adplayer;

import static com.brarevio.testing.Host.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotXInlineAdPlayer;
import com.brarevio.v4.exceptions.SPXHeartbeatException;
import com.brarevio.v4.exceptions.SPXPlaybackException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runtimepage.RuntimePage;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatMonitorTest {
    private final Activity app = Host.appActivity().get();
    private final RecordingObserver observer = new RecordingObserver(Host.channelRequest("85394"));
    private final SpotXInlineAdPlayer player = Host.loadInline(Host.container(app), observer);
    /**
     * Field initializers run top to bottom, so the page is looked up only after the player has
     * loaded into the container.
     */
    private final RuntimePage page = Host.page(Host.runtimeWebView(app.findViewById(android.R.id.content)));

    @Test
    public void shutdownPingIsAPlaybackError() {
        page.sendShutdown("page is going away");
        pumpUntil("error", () -> observer.error != null);
        assertTrue(observer.error instanceof SPXPlaybackException);
        assertEquals("page is going away", ((SPXPlaybackException) observer.error).description);
    }

    @Test
    public void noHeartbeatErrorOrThreadAfterTheGroupEnds() {
        player.start();
        pumpUntil("group complete", () -> observer.has("groupComplete"));
        // Waits 6.5 s of wall-clock time past completion, so any late heartbeat check has run
        // before the asserts.
        long after = System.currentTimeMillis() + 6500;
        pumpUntil("six quiet seconds", () -> System.currentTimeMillis() > after);
        assertNull(observer.error);
        // groupCompleteThread is the thread that delivered groupComplete; it must have ended.
        assertFalse("the player's thread outlives its group", observer.groupCompleteThread.isAlive());
    }

    @Test
    public void silenceIsAHeartbeatErrorUnlessPaused() {
        // Pausing comes before the pings stop, so the six silent seconds all fall inside the
        // pause.
        player.pause();
        page.stopPinging();
        long quiet = System.currentTimeMillis() + 6000;
        pumpUntil("six quiet seconds", () -> System.currentTimeMillis() > quiet);
        assertNull(observer.error);

        player.resume();
        // The page is still silent after resume, so the missing heartbeat must now surface as an
        // error.
        pumpUntil("heartbeat error", () -> observer.error != null);
        assertTrue(observer.error instanceof SPXHeartbeatException);
    }
}
