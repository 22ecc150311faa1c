/*
 * Checks the app details DefaultSPXContext reports: package name, label and a UID kept across
 * contexts. It also checks that GDPRInfo reads its consent keys from the app's default shared
 * preferences.
 */
package com.brarevio.internal.utility.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private final Activity activity = Host.appActivity().get();

    @Test
    public void packageDetailsAndAKeptUid() {
        AppInfo info = new DefaultSPXContext(activity).getAppInfo();
        assertEquals(activity.getPackageName(), info.getPkgName());
        assertEquals(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString(), info.getAppName());
        // A second context returns the same UID, so the UID is stored rather than generated per
        // call.
        assertEquals(info.getAppUid(), new DefaultSPXContext(activity).getAppInfo().getAppUid());
    }

    @Test
    public void consentComesFromTheAppsOwnSettings() {
        DefaultSPXContext context = new DefaultSPXContext(activity);
        assertNull(new GDPRInfo(context).isSubjectToGDPR());
        // Writing "0" to the library's own settings store still gives null.
        context.getSettings().edit().putString("IABConsent_SubjectToGDPR", "0").commit();
        assertNull(new GDPRInfo(context).isSubjectToGDPR());
        // The same key in the default shared preferences is picked up, along with the consent
        // string.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABConsent_SubjectToGDPR", "1").putString("IABConsent_ConsentString", "consent").commit();
        assertEquals("1", new GDPRInfo(context).isSubjectToGDPR());
        assertEquals("consent", new GDPRInfo(context).consentString());
    }
}
