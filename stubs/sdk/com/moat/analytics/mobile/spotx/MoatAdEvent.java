// Stand-in for Moat's video event (not served here): a type at a playhead in milliseconds.
package com.moat.analytics.mobile.spotx;

public class MoatAdEvent {
    public final MoatAdEventType eventType;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return eventType + "@" + adPlayhead;
    }
}
