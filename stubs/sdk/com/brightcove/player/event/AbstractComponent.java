// Stand-in for the Brightcove player's component base (not served here): it holds the emitter and
// registers listeners on it.
package com.brightcove.player.event;

public abstract class AbstractComponent implements Component {
    protected EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter eventEmitter, Class<? extends Component> componentClass) {
        if (eventEmitter == null) {
            throw new IllegalArgumentException("An event emitter is required");
        }
        this.eventEmitter = eventEmitter;
    }

    public int addListener(String eventType, EventListener listener) {
        return eventEmitter.on(eventType, listener);
    }
}
