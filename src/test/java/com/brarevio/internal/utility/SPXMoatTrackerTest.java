/*
 * Plays inline ad groups and reads the "Moat"-tagged log lines the tracker writes, to check when
 * tracking is turned on. A channel request yields a trackVideoAd, seven ad events and a
 * stopTracking for each ad. A VAST request for a local file yields no tracking at all.
 */
package com.brarevio.internal.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.SpotXVastRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPXMoatTrackerTest {

    private static List<String> moatEventsFor(SpotXRequest request) {
        final RecordingObserver observer = new RecordingObserver(request);
        Host.loadInline(Host.container(Host.appActivity().get()), observer).start();
        Host.pumpUntil("group complete", () -> observer.has("groupComplete"));
        Host.pump(100);
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Moat")) {
            events.add(item.msg.replaceAll("^standinmoatpartner ", "").replaceAll("@\\d+", ""));
        }
        return events;
    }

    @Test
    public void channelConfigTurnsMoatOnForEachAd() {
        List<String> events = moatEventsFor(Host.channelRequest("85394"));
        // The first ad ends at the first stopTracking line. Its seven events are START, PLAYING
        // twice, FIRST_QUARTILE, MID_POINT, THIRD_QUARTILE and COMPLETE. If that line were
        // missing, indexOf would return -1 and the sublist would be empty.
        List<String> firstAd = events.subList(0, events.indexOf("stopTracking after 7 events") + 1);
        assertEquals("[trackVideoAd 10000, AD_EVT_START, AD_EVT_PLAYING, AD_EVT_PLAYING, AD_EVT_FIRST_QUARTILE, "
                + "AD_EVT_MID_POINT, AD_EVT_THIRD_QUARTILE, AD_EVT_COMPLETE, stopTracking after 7 events]", firstAd.toString());
        // The second ad is tracked with its own trackVideoAd value.
        assertTrue(events.contains("trackVideoAd 15000"));
        assertEquals("AD_EVT_COMPLETE", events.get(events.size() - 2));
        // The raw log, before stripping, still carries the "@5000" suffix on the midpoint event.
        assertTrue(ShadowLog.getLogsForTag("Moat").toString().contains("AD_EVT_MID_POINT@5000"));
    }

    @Test
    public void noMoatWithoutItInTheConfig() {
        SpotXVastRequest request = new SpotXVastRequest();
        // A VAST request built from a file under the spotx.standin.data property, with no channel,
        // so no channel configuration is fetched.
        request.addUrl(new File(System.getProperty("spotx.standin.data"), "85394.xml").toURI().toString());
        assertEquals("[]", moatEventsFor(request).toString());
    }
}
