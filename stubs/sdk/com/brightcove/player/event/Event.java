// Stand-in for the Brightcove player's event (not served here): a type and its properties.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final String type;
    public final Map<String, Object> properties = new HashMap<String, Object>();

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
