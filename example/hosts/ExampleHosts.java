/*
 * Runs each way of hosting the library, one after the other, inside a single Robolectric test on
 * one app activity, and prints the calls or events each returns. The sequence is: a channel
 * interstitial, an inline player fed from a local VAST file, the GMA rewarded adapter, and the
 * MoPub interstitial with and then without channel_id. It ends with the Brightcove adapter and
 * DashAudioTrackSelector over a small DASH manifest. Each step waits for its own completion before
 * the next begins, and print collapses runs of repeated entries.
 */
package hosts;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brarevio.internal.view.SpotXActivity;
import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotXInlineAdPlayer;
import com.brarevio.v4.SpotXVastRequest;
import com.brightcove.player.render.DashAudioTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.mopub.mobileads.MoPubHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example: an app and the GMA, MoPub and Brightcove hosts run the library against the
 * stand-in runtime page, and print what comes back. Run it with: mvn -q test -Dtest=ExampleHosts
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHosts {
    /**
     * Shared by every host below: the VAST request, the GMA parameter JSON and the MoPub server
     * extras.
     */
    private static final String API_KEY = "0123456789abcdef0123456789abcdef";
    private static final String CHANNEL = "85394";

    @Test
    public void run() throws Exception {
        Activity app = Host.appActivity().get();

        final RecordingObserver interstitialObserver = new RecordingObserver(Host.channelRequest(CHANNEL));
        Host.loadInterstitial(app, interstitialObserver).start();
        Host.pump(50);
        // The short pump lets start() act before SpotXActivity is started for the interstitial to
        // play in.
        Host.startNext(app, SpotXActivity.class);
        Host.pumpUntil("interstitial complete", () -> interstitialObserver.has("groupComplete"));
        print("App, interstitial for channel " + CHANNEL, interstitialObserver.snapshot());

        SpotXVastRequest vast = new SpotXVastRequest(API_KEY);
        // The VAST URL points at a file named after the channel, for example 85394.xml, in the
        // directory named by the system property. If the property is unset, File treats the parent
        // as null and resolves the name on its own.
        vast.addUrl(new File(System.getProperty("spotx.standin.data"), CHANNEL + ".xml").toURI().toString());
        final RecordingObserver inlineObserver = new RecordingObserver(vast);
        SpotXInlineAdPlayer inline = Host.loadInline(Host.container(app), inlineObserver);
        inline.start();
        Host.pumpUntil("inline complete", () -> inlineObserver.has("groupComplete"));
        print("App, inline player in its FrameLayout from a VAST URL", inlineObserver.snapshot());

        // GMA reads the channel as "channelid", not MoPub's "channel_id"; false means no back
        // presses.
        print("GMA host, SpotXRewarded", GmaHost.run(app, "{\"apikey\":\"" + API_KEY + "\",\"channelid\":\"" + CHANNEL
                + "\",\"reward\":{\"type\":\"coins\",\"amount\":5}}", false));

        Map<String, String> serverExtras = new HashMap<String, String>();
        serverExtras.put("apikey", API_KEY);
        serverExtras.put("channel_id", CHANNEL);
        print("MoPub host, SpotXInterstitial", MoPubHost.run(app, serverExtras));
        // The same map is reused, so this second run sends apikey alone.
        serverExtras.remove("channel_id");
        print("MoPub host, SpotXInterstitial without channel_id", MoPubHost.run(app, serverExtras));

        FrameLayout videoView = new FrameLayout(app);
        // The video view joins the activity's container before the adapter is built over it.
        Host.container(app).addView(videoView);
        print("Brightcove host, SpotXBrightcoveAdapter", BrightcoveHost.run(videoView, Host.channelRequest(CHANNEL)));

        final List<String> tracks = new ArrayList<String>();
        // One period with three adaptation sets, at indexes 0 and 1 for audio and 2 for video.
        MediaPresentationDescription manifest = new MediaPresentationDescription(Arrays.asList(new Period(Arrays.asList(
                new AdaptationSet(AdaptationSet.TYPE_AUDIO, Arrays.asList("audio-64k", "audio-128k", "audio-256k")),
                new AdaptationSet(AdaptationSet.TYPE_AUDIO, Arrays.asList("audio-commentary")),
                new AdaptationSet(AdaptationSet.TYPE_VIDEO, Arrays.asList("video-480p", "video-720p"))))));
        // The first lambda records whether the wrapped selector is called. The output lambda
        // records each adaptive track selected for period 0.
        new DashAudioTrackSelector((m, period, output) -> tracks.add("wrapped selector ran"))
                .selectTracks(manifest, 0, (m, period, set, representations) ->
                        tracks.add("adaptive track: adaptation set " + set + ", representations " + Arrays.toString(representations)));
        print("DashAudioTrackSelector", tracks);
    }

    /** Prints the calls, one a line, with a run of the same call on one line. */
    private static void print(String title, List<String> calls) {
        System.out.println("== " + title);
        // Example: ["a","a","b"]. At i=0, j stops at 2 and "a  (x2)" is printed; then i=2, j=3,
        // and "b" is printed plain.
        for (int i = 0; i < calls.size(); ) {
            int j = i;
            while (j < calls.size() && calls.get(j).equals(calls.get(i))) j++;
            System.out.println("   " + calls.get(i) + (j - i > 1 ? "  (x" + (j - i) + ")" : ""));
            i = j;
        }
    }
}
