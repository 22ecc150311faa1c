/*
 * Tracks the device location through Android's location service. startMonitoringLocation checks
 * permissions, picks a provider, seeds the location with the last known fix and registers this
 * object for updates. onLocationChanged then replaces the stored fix, which getCurrentLocation
 * returns and getCurrentCountry reverse-geocodes. stopMonitoringLocation unregisters. Before a
 * successful start, or without permission, the location stays null.
 */
package com.brarevio.internal.utility.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.brarevio.internal.SPXContext;
import com.brarevio.internal.utility.SPXLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Responsible for managing location monitoring via the built-in Location services.
 */
public class DefaultLocationManager implements LocationListener, LocationManager {
    private final String TAG = DefaultLocationManager.class.getSimpleName();

    private SPXContext _ctx;
    private android.location.LocationManager _locationManager;
    private Location _location;

    public DefaultLocationManager(SPXContext ctx) {
        _ctx = ctx;
        _location = null;
    }

    @Override
    public void startMonitoringLocation() {
        // Passed to requestLocationUpdates as the minimum time and distance between updates,
        // defaulting to 35,000 ms and 100 metres.
        long minUpdateTime = _ctx.getSettings().getLong("dlm.min_update_time", 35_000L);
        float minUpdateDistance = _ctx.getSettings().getFloat("dlm.min_update_distance", 100.0f);

        // Either permission is enough; with neither, no manager is obtained and nothing is
        // registered.
        if (!hasCoarsePermission() && !hasFinePermission()) {
            SPXLog.w(TAG, "Location permission not granted.");
            return;
        }

        Context appContext = _ctx.getActivity();
        // Fine permission selects the passive provider, which only receives fixes that other apps
        // request. Coarse permission selects the network provider.
        String provider = getLocationProvider();
        _locationManager = (android.location.LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        if (provider == null || _locationManager == null) {
            SPXLog.w(TAG, "Location not enabled.");
            return;
        }

        // Seeds the location so that getCurrentLocation can return a fix before the first update
        // arrives; this may still be null.
        _location = _locationManager.getLastKnownLocation(provider);
        _locationManager.requestLocationUpdates(provider, minUpdateTime, minUpdateDistance, this);
    }

    private boolean hasFinePermission() {
        return ActivityCompat.checkSelfPermission(_ctx.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCoarsePermission() {
        return ActivityCompat.checkSelfPermission(_ctx.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String getLocationProvider() {
        if (hasFinePermission()) return android.location.LocationManager.PASSIVE_PROVIDER;
        else if (hasCoarsePermission()) return android.location.LocationManager.NETWORK_PROVIDER;
        return null;
    }

    @Override
    public void stopMonitoringLocation() {
        // The manager is set only when an earlier start got past the permission check. Permission
        // is checked again before removing updates.
        if (_locationManager != null && (hasFinePermission() || hasCoarsePermission())) {
            _locationManager.removeUpdates(this);
        }
    }

    @Override
    public Location getCurrentLocation() {
         return _location;
    }

    @Override
    public String getCurrentCountry() {
        // Reverse-geocodes the current location to its country code. Returns null when no location
        // is known, no address matches or the geocoder service throws IOException.
        if (_location == null) return null;
        Geocoder geocoder = new Geocoder(_ctx.getActivity(), Locale.getDefault());
        try {
            // Asks for at most one address, so only the first match is read.
            List<Address> addresses = geocoder.getFromLocation(
                _location.getLatitude(), _location.getLongitude(), 1
            );

            if (!addresses.isEmpty()) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException ignore) {
            // Geocoder service unavailable; no country is returned.
        }

        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the previous fix, with no accuracy comparison.
        _location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
