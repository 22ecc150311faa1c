// Stand-in for Moat's reactive video tracker (not served here): it keeps the tracked ad and the
// events dispatched to it until stopTracking, and logs each under the tag "Moat".
package com.moat.analytics.mobile.spotx;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {
    private static final String TAG = "Moat";
    private final String partnerCode;
    private Map<String, String> adIds;
    private int duration;
    private View view;
    private final List<MoatAdEvent> events = new ArrayList<MoatAdEvent>();

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map<String, String> adIds, int duration, View view) {
        if (adIds == null) {
            return false;
        }
        this.adIds = adIds;
        this.duration = duration;
        this.view = view;
        events.clear();
        Log.i(TAG, partnerCode + " trackVideoAd " + duration);
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        if (adIds == null) {
            return;
        }
        events.add(event);
        Log.i(TAG, partnerCode + " " + event);
    }

    public void stopTracking() {
        if (adIds == null) {
            return;
        }
        Log.i(TAG, partnerCode + " stopTracking after " + events.size() + " events");
        adIds = null;
        view = null;
        events.clear();
    }
}
