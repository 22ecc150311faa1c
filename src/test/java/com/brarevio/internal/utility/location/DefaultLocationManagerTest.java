/*
 * Checks that the location manager from DefaultSPXContext reports a location and country only when
 * fine-location permission is granted. The test seeds a last known location and pushes later
 * updates through the Robolectric location shadow. A shadow geocoder is installed so that the
 * country lookup gives one fixed answer.
 */
package com.brarevio.internal.utility.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Installs BerlinGeocoder for every test here, so the country lookup never depends on a real
 * geocoding backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DefaultLocationManagerTest.BerlinGeocoder.class)
public class DefaultLocationManagerTest {
    private final Activity activity = Host.appActivity().get();

    /** A geocoder that knows one place: every point is in Germany. */
    @Implements(Geocoder.class)
    public static class BerlinGeocoder {
        /**
         * Ignores the coordinates and maxResults and always answers with a single address whose
         * country code is DE.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            address.setCountryCode("DE");
            return Collections.singletonList(address);
        }
    }

    /**
     * Uses the passive provider, the same provider the tests seed as the last known location.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void locationAndCountryWithPermission() {
        // Fine-location permission is granted here only. The second test leaves it out and gets
        // nothing back.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Seeded before monitoring starts, so startMonitoringLocation can report it at once.
        shadowOf(system).setLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER, at(52.52, 13.40));

        LocationManager manager = new DefaultSPXContext(activity).getLocationManager();
        manager.startMonitoringLocation();
        // Compares doubles within 1e-9.
        assertEquals(52.52, manager.getCurrentLocation().getLatitude(), 1e-9);
        // DE comes from BerlinGeocoder, not from the coordinates.
        assertEquals("DE", manager.getCurrentCountry());

        // Sends a new fix to registered listeners, then runs the looper so the update reaches the
        // manager.
        shadowOf(system).simulateLocation(at(48.14, 11.58));
        Host.pump(10);
        assertEquals(48.14, manager.getCurrentLocation().getLatitude(), 1e-9);
        // Stops monitoring so the listener does not outlive the test.
        manager.stopMonitoringLocation();
    }

    @Test
    public void noLocationWithoutPermission() {
        android.location.LocationManager system = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER, at(52.52, 13.40));
        LocationManager manager = new DefaultSPXContext(activity).getLocationManager();
        manager.startMonitoringLocation();
        // The last known location is seeded as before, yet without permission both location and
        // country stay null.
        assertNull(manager.getCurrentLocation());
        assertNull(manager.getCurrentCountry());
    }
}
