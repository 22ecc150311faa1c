// Stand-in for ExoPlayer r1's DASH track selector (not served here).
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

import java.io.IOException;

public interface DashTrackSelector {
    interface Output {
        void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int[] representationIndices);
    }

    void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) throws IOException;
}
