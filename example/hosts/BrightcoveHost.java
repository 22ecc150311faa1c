/*
 * Plays the part of a Brightcove player for the SpotX adapter. An event emitter is built and every
 * event type the adapter declares in its @Emits annotation is recorded by name. After the adapter
 * is constructed over the emitter and video view, a cue point event is emitted. The run then pumps
 * until "willResumeContent" has been emitted and returns all the types seen, in order.
 */
package hosts;

import android.view.ViewGroup;

import com.brarevio.testing.Host;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.adapters.brightcove.SpotXBrightcoveAdapter;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.CuePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Brightcove player's part: an emitter, the adapter over the video view, and an AD cue point. */
public final class BrightcoveHost {
    private BrightcoveHost() {}

    /** Returns what the adapter emitted until content resumed. */
    public static List<String> run(ViewGroup videoView, SpotXRequest request) {
        final List<String> emitted = new CopyOnWriteArrayList<String>();
        EventEmitter emitter = new EventEmitterImpl();
        // Requires SpotXBrightcoveAdapter to carry @Emits; events outside its list are never
        // recorded.
        for (final String type : SpotXBrightcoveAdapter.class.getAnnotation(Emits.class).events()) {
            emitter.on(type, event -> emitted.add(type));
        }
        new SpotXBrightcoveAdapter(emitter, videoView, request);

        Map<String, Object> cuePoint = new HashMap<String, Object>();
        // The payload carries a one-element mutable list holding a single "AD" cue point, plus the
        // "play" event it is paired with under "original".
        cuePoint.put("cue_points", new ArrayList<CuePoint>(Collections.singletonList(new CuePoint("AD"))));
        cuePoint.put("original", new Event("play"));
        emitter.emit("cuePoint", cuePoint);
        // The returned list holds everything emitted up to and including willResumeContent.
        Host.pumpUntil("content resumed", () -> emitted.contains("willResumeContent"));
        return emitted;
    }
}
