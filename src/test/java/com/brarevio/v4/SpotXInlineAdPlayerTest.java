/*
 * Runs an inline player in a plain activity's FrameLayout for channel 85394 and checks what
 * reaches the page behind the WebView. It covers visibility-driven pause and resume, activity
 * pause and resume, control calls and separation clips, and the click-through. Each test polls
 * observer entries and the page's logged RPCs with pumpUntil, because playback runs on the main
 * looper and in real time.
 */
package com.brarevio.v4;

import static com.brarevio.testing.Host.pageGot;
import static com.brarevio.testing.Host.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brarevio.internal.view.InAppBrowserActivity;
import com.brarevio.internal.view.SpotXContainerView;
import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpotXInlineAdPlayerTest {
    private ActivityController<Activity> app;
    private FrameLayout container;
    private RecordingObserver observer;
    private SpotXInlineAdPlayer player;

    /**
     * Each test gets a fresh activity and a loaded inline player for channel 85394, already
     * started.
     */
    @Before
    public void loadAndStart() {
        app = Host.appActivity();
        container = Host.container(app.get());
        observer = new RecordingObserver(Host.channelRequest("85394"));
        player = Host.loadInline(container, observer);
        player.start();
    }

    /** Scrolls the container, and tells the view tree as the next frame would. */
    private void scroll(int x, int y) {
        container.scrollTo(x, y);
        // dispatchOnScrollChanged is not public, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(container.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void startsWhenVisibleAndFollowsTheActivity() {
        // The player adds two children: its container view first, then the WebView.
        pumpUntil("views added", () -> container.getChildCount() == 2);
        assertTrue(container.getChildAt(0) instanceof SpotXContainerView);
        assertTrue(container.getChildAt(1) instanceof WebView);
        pumpUntil("ad start", () -> observer.has("start standin-ad-1"));
        assertTrue(pageGot("set.visibility"));

        // Scrolling 10000 pixels moves the ad out of view, which pauses it. Scrolling back to 0
        // brings it into view and sends control.resume.
        scroll(0, 10000);
        pumpUntil("pause off screen", () -> observer.has("pause standin-ad-1"));
        scroll(0, 0);
        pumpUntil("resume on screen", () -> pageGot("control.resume"));

        // The log is cleared so the control.resume already sent by the scroll cannot satisfy the
        // wait after app.resume().
        ShadowLog.clear();
        app.pause();
        pumpUntil("pause", () -> pageGot("control.pause"));
        app.resume();
        pumpUntil("resume", () -> pageGot("control.resume"));
        pumpUntil("group complete", () -> observer.has("groupComplete"));
    }

    @Test
    public void controlsReachThePage() {
        pumpUntil("ad start", () -> observer.has("start standin-ad-1"));
        // setFocusable is forwarded to the WebView.
        player.setFocusable(false);
        assertFalse(Host.runtimeWebView(container).isFocusable());
        // Each separation clip is sent as set.clip, with type OPENER, CLOSER or BUMPER.
        player.setSeparationClipOpener("http://localhost/opener.mp4");
        player.setSeparationClipCloser("http://localhost/closer.mp4");
        player.setSeparationClipBumper("http://localhost/bumper.mp4");
        player.pause();
        player.play();
        // Skipping the first ad moves playback on to standin-ad-2.
        player.skip();
        pumpUntil("next ad", () -> observer.has("start standin-ad-2"));
        // stop ends the group before standin-ad-2 can complete.
        player.stop();
        pumpUntil("group complete", () -> observer.has("groupComplete"));
        for (String method : new String[] {"set.clip", "control.pause", "control.play", "control.skip", "control.stop"}) {
            assertTrue(method, pageGot(method));
        }
        String log = Host.pageLog().toString();
        assertTrue(log.contains("\"type\":\"OPENER\"") && log.contains("\"type\":\"CLOSER\"") && log.contains("\"type\":\"BUMPER\""));
        // The player's skip sends skipAll false, which skips the current ad only.
        assertTrue(log.contains("\"skipAll\":false"));
        assertTrue(observer.snapshot().containsAll(java.util.Arrays.asList("pause standin-ad-1", "play standin-ad-1", "skip standin-ad-1")));
        assertFalse(observer.has("complete standin-ad-2"));
    }

    @Test
    public void tapOpensTheClickThroughAndPausesTheAd() {
        // Waits for play, not start, so the tap lands on a playing ad.
        pumpUntil("ad start", () -> observer.has("play standin-ad-1"));
        WebView webView = Host.runtimeWebView(container);
        Host.tap(webView);
        pumpUntil("click", () -> observer.has("click standin-ad-1"));
        pumpUntil("pause", () -> observer.has("pause standin-ad-1"));
        // Gives the click handler time to start the browser activity after the pause.
        Host.pump(50);
        Intent browser = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The click URL reaches the browser under the "in_app_browser_url" extra.
        assertEquals("http://localhost:8089/click?ad=standin-ad-1", browser.getStringExtra("in_app_browser_url"));
        // Leaving and returning to the app after the click resumes the ad.
        app.pause().resume();
        pumpUntil("resume", () -> pageGot("control.resume"));
    }
}
