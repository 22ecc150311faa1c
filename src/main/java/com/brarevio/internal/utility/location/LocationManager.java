package com.brarevio.internal.utility.location;

import android.location.Location;

/**
 * Location services the ad components use: monitoring, the last known location and its country.
 */
public interface LocationManager {
    void startMonitoringLocation();
    void stopMonitoringLocation();
    Location getCurrentLocation();
    String getCurrentCountry();
}
