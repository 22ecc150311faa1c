package com.brightcove.player.render;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

/**
 * A DashTrackSelector wrapper, supports adaptive audio.
 */
public class DashAudioTrackSelector implements DashTrackSelector {

    /**
     * Always called after the audio handling, whether or not any audio tracks were added.
     */
    private DashTrackSelector dashTrackSelector;

    /**
     * Initialized with a dashTrackSelector.
     * @param dashTrackSelector the selector that is called after the audio tracks are handled
     */
    public DashAudioTrackSelector(DashTrackSelector dashTrackSelector) {
        this.dashTrackSelector = dashTrackSelector;
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output)
        throws IOException {
        // First handle adaptive audio tracks.
        Period period = manifest.getPeriod(periodIndex);
        boolean hasAdaptive = false;
        for (int i = 0; i < period.adaptationSets.size(); i++) {
            AdaptationSet adaptationSet = period.adaptationSets.get(i);
            if (isTypeAudio(adaptationSet)) {
                // Found an audio set.
                if (adaptationSet.representations.size() > 1) {
                    // This is an adaptive set.
                    hasAdaptive = true;
                    // One multi-representation audio set is enough to decide, so the scan stops
                    // early.
                    break;
                }
            }
        }

        // Audio sets are registered here only when at least one audio set has more than one
        // representation; otherwise all audio is left to the wrapped selector alone.
        if (hasAdaptive) {
            // There are multiple representations in an audio set.
            // Register every audio set as an adaptive track over all of its representations.
            for (int i = 0; i < period.adaptationSets.size(); i++) {
                AdaptationSet adaptationSet = period.adaptationSets.get(i);
                if (isTypeAudio(adaptationSet)) {
                    // For three representations this is {0, 1, 2}, so every representation in the
                    // set is offered.
                    int[] representationIndices =
                        Util.firstIntegersArray(adaptationSet.representations.size());
                    // Allow all of the representations to be considered when audio track selection occurs.
                    output.adaptiveTrack(manifest, periodIndex, i, representationIndices);
                }
            }
        }
        // Let the wrapped selector configure the remaining tracks.
        dashTrackSelector.selectTracks(manifest, periodIndex, output);
    }

    /**
     * Returns true if the provided adaptationSet is an audio AdaptationSet.
     * @param adaptationSet the adaptation set to check
     * @return Returns true if the provided adaptationSet is an audio AdaptationSet.
     */
    private boolean isTypeAudio(AdaptationSet adaptationSet) {
        return adaptationSet.type == AdaptationSet.TYPE_AUDIO;
    }

}
