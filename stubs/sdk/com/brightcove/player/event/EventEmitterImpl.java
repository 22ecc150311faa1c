// Stand-in for the Brightcove player's emitter (not served here): each emitted event goes to the
// listeners registered for its type, in registration order.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
    private int nextToken = 0;

    @Override
    public synchronized int on(String eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(eventType, list);
        }
        list.add(listener);
        return nextToken++;
    }

    @Override
    public void emit(String eventType) {
        emit(eventType, null);
    }

    @Override
    public void emit(String eventType, Map<String, Object> properties) {
        Event event = new Event(eventType);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        List<EventListener> list;
        synchronized (this) {
            List<EventListener> registered = listeners.get(eventType);
            list = registered == null ? new ArrayList<EventListener>() : new ArrayList<EventListener>(registered);
        }
        for (EventListener listener : list) {
            listener.processEvent(event);
        }
    }
}
