// Stand-in for the Brightcove player's event emitter (not served here).
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    int on(String eventType, EventListener listener);

    void emit(String eventType);

    void emit(String eventType, Map<String, Object> properties);
}
