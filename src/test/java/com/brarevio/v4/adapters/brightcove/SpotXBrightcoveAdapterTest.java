/*
 * Runs the Brightcove adapter on a bare FrameLayout video view for channel 85394 and checks the
 * order of the event types it emits, from plugin registration through one ad break of two ads to
 * content resuming.
 */
package com.brarevio.v4.adapters.brightcove;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brarevio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import hosts.BrightcoveHost;

@RunWith(RobolectricTestRunner.class)
public class SpotXBrightcoveAdapterTest {

    @Test
    public void adCuePointPlaysAnAdBreakThenContentResumes() {
        Activity activity = Host.appActivity().get();
        FrameLayout videoView = new FrameLayout(activity);
        Host.container(activity).addView(videoView);
        List<String> emitted = BrightcoveHost.run(videoView, Host.channelRequest("85394"));

        // adProgress is dropped so the comparison covers only the other event types, however many
        // progress events came.
        emitted.removeIf(type -> type.equals("adProgress"));
        assertEquals("[registerPlugin, willInterruptContent, adBreakStarted, adStarted, adCompleted, adStarted, "
                + "adCompleted, adBreakCompleted, willResumeContent]", emitted.toString());
        // The video view must end with no children, so nothing the adapter added to it is left
        // behind.
        assertEquals(0, videoView.getChildCount());
    }
}
