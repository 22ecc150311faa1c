/*
 * Tests DashAudioTrackSelector on a manifest with one period. When an audio adaptation set has
 * several representations, every audio set is offered as adaptive with all its representation
 * indexes, before the wrapped selector runs. When the audio has a single representation, only the
 * wrapped selector runs. Video sets get no adaptive call in either case.
 */
package com.brightcove.player.render;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashAudioTrackSelectorTest {

    /**
     * Records each call in order: an adaptive output call as the set index and its representation
     * indexes, and "wrapped" when the inner selector is invoked.
     */
    private static List<String> select(AdaptationSet... sets) throws Exception {
        final List<String> calls = new ArrayList<String>();
        MediaPresentationDescription manifest = new MediaPresentationDescription(
                Arrays.asList(new Period(Arrays.asList(sets))));
        DashTrackSelector.Output output = (m, period, set, representations) ->
                calls.add("adaptive " + set + " " + Arrays.toString(representations));
        // The wrapped selector is a lambda that only logs, so its place in the list shows when it
        // ran relative to the adaptive calls.
        new DashAudioTrackSelector((m, period, out) -> calls.add("wrapped")).selectTracks(manifest, 0, output);
        return calls;
    }

    @Test
    public void everyAudioSetIsAdaptiveWhenOneIs() throws Exception {
        // Worked case: set 0 holds a, b, c and gives [0, 1, 2], set 1 holds only d and gives [0],
        // and set 2 is video with no adaptive call.
        assertEquals("[adaptive 0 [0, 1, 2], adaptive 1 [0], wrapped]", select(
                new AdaptationSet(AdaptationSet.TYPE_AUDIO, Arrays.asList("a", "b", "c")),
                new AdaptationSet(AdaptationSet.TYPE_AUDIO, Arrays.asList("d")),
                new AdaptationSet(AdaptationSet.TYPE_VIDEO, Arrays.asList("e", "f"))).toString());
    }

    @Test
    public void singleAudioIsLeftToTheWrappedSelector() throws Exception {
        assertEquals("[wrapped]", select(
                new AdaptationSet(AdaptationSet.TYPE_AUDIO, Arrays.asList("a")),
                new AdaptationSet(AdaptationSet.TYPE_VIDEO, Arrays.asList("e", "f"))).toString());
    }
}
