/*
 * Checks which advertising identifier DefaultSPXContext reports. Without an identifier from
 * settings, it reports a random UUID of type "sessionid" that is kept across context instances and
 * differs from the app UID. On an Amazon device it reads the identifier and the limit flag from
 * Settings.Secure, unless limiting is on.
 */
package com.brarevio.internal.utility.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingInfoTest {
    /**
     * Each test instance builds its own activity.
     */
    private final Activity activity = Host.appActivity().get();

    @Test
    public void withoutPlayServicesASessionGuidIsKept() {
        AdvertisingInfo first = new DefaultSPXContext(activity).getAdvertisingInfo();
        assertEquals("sessionid", first.getType());
        assertFalse(first.isLimitAdTrackingEnabled());
        String guid = first.getAdvertisingId();
        // A round trip through UUID.fromString proves the id is a canonical UUID string.
        assertEquals(guid, UUID.fromString(guid).toString());
        // A second context reports the same id, so the id is kept beyond one instance.
        assertEquals(guid, new DefaultSPXContext(activity).getAdvertisingInfo().getAdvertisingId());
        assertNotEquals(guid, new DefaultSPXContext(activity).getAppInfo().getAppUid());
    }

    @Test
    public void amazonDevicesReadTheirSettings() {
        // Setting the manufacturer to "Amazon" makes the info come from the secure settings
        // written below.
        ShadowBuild.setManufacturer("Amazon");
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 0);
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "amazon-ad-id");
        AdvertisingInfo open = new DefaultSPXContext(activity).getAdvertisingInfo();
        assertEquals("afaid", open.getType());
        assertEquals("amazon-ad-id", open.getAdvertisingId());
        assertFalse(open.isLimitAdTrackingEnabled());

        // With limit_ad_tracking set to 1, the type falls back to "sessionid", the limit flag is
        // set and the settings identifier is hidden.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        AdvertisingInfo limited = new DefaultSPXContext(activity).getAdvertisingInfo();
        assertEquals("sessionid", limited.getType());
        assertTrue(limited.isLimitAdTrackingEnabled());
        assertNotEquals("amazon-ad-id", limited.getAdvertisingId());
    }
}
