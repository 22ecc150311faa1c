// Stand-in for the Brightcove player's cue point (not served here): its type, such as "AD".
package com.brightcove.player.model;

public class CuePoint {
    private final String type;

    public CuePoint(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
