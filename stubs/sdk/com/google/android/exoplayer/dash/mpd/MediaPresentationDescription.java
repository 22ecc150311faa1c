// Stand-in for ExoPlayer r1's DASH manifest (not served here): its periods.
package com.google.android.exoplayer.dash.mpd;

import java.util.Collections;
import java.util.List;

public class MediaPresentationDescription {
    private final List<Period> periods;

    public MediaPresentationDescription(List<Period> periods) {
        this.periods = Collections.unmodifiableList(periods);
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
