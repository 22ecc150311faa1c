// Stand-in for ExoPlayer r1's DASH adaptation set (not served here): a track type and its
// representations.
package com.google.android.exoplayer.dash.mpd;

import java.util.Collections;
import java.util.List;

public class AdaptationSet {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    public final int type;
    public final List<?> representations;

    public AdaptationSet(int type, List<?> representations) {
        this.type = type;
        this.representations = Collections.unmodifiableList(representations);
    }
}
