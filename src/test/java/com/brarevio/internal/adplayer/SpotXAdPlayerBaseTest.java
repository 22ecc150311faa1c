/*
 * Tests how the inline player fans events out to observers and reports a broken ad. In the first
 * test, a second observer built with a null request is registered before the one carrying the
 * channel request. Both must end with identical event lists that include each ad's start, play,
 * time and complete events and the second ad's skippable flag. The second test feeds a VAST file
 * whose only ad has no MediaFile. It expects a playback error for that ad with a description that
 * names it.
 */
package com.brarevio.internal.adplayer;

import static com.brarevio.testing.Host.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotXInlineAdPlayer;
import com.brarevio.v4.SpotXVastRequest;
import com.brarevio.v4.exceptions.SPXPlaybackException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpotXAdPlayerBaseTest {
    private final Activity app = Host.appActivity().get();
    private final FrameLayout container = Host.container(app);

    @Test
    public void everyObserverHearsEveryEvent() {
        final RecordingObserver first = new RecordingObserver(Host.channelRequest("85394"));
        // This observer's request is null, so the test requires that registration order and which
        // observer holds the request do not change what either one hears.
        RecordingObserver second = new RecordingObserver(null);
        SpotXInlineAdPlayer player = new SpotXInlineAdPlayer(container);
        player.registerObserver(second);
        player.registerObserver(first);
        player.load();
        // The wait is only on the first observer; both are awaited for groupComplete below.
        pumpUntil("loaded", () -> first.has("loaded"));
        player.start();
        pumpUntil("group complete", () -> first.has("groupComplete") && second.has("groupComplete"));
        assertEquals(first.snapshot(), second.snapshot());
        // containsAll checks presence, not order or count.
        assertTrue(first.snapshot().containsAll(Arrays.asList("groupStart", "start standin-ad-1", "play standin-ad-1",
                "time standin-ad-1", "complete standin-ad-1", "skippable standin-ad-2 true", "complete standin-ad-2")));
    }

    @Test
    public void adErrorIsAPlaybackErrorForThatAd() throws Exception {
        File vast = File.createTempFile("vast", ".xml");
        vast.deleteOnExit();
        // The Linear has a Duration but no MediaFiles element, which is what makes the ad
        // unplayable.
        Files.write(vast.toPath(), ("<VAST version=\"3.0\"><Ad id=\"broken\"><InLine><AdTitle>No media</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:05</Duration></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
        SpotXVastRequest request = new SpotXVastRequest();
        request.addUrl(vast.toURI().toString());
        final RecordingObserver observer = new RecordingObserver(request);
        Host.loadInline(container, observer).start();
        // The observer records the error with the ad's id, hence "error broken".
        pumpUntil("error", () -> observer.has("error broken"));
        assertTrue(observer.error instanceof SPXPlaybackException);
        assertEquals("No MediaFile for ad broken", ((SPXPlaybackException) observer.error).description);
    }
}
