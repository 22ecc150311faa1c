/*
 * Reads the IAB consent values stored as strings in the app's settings; each getter returns null
 * when its key was never written.
 */
package com.brarevio.internal.utility.info;

import android.content.SharedPreferences;

import com.brarevio.internal.SPXContext;

public class GDPRInfo {
    private SharedPreferences _prefs;

    public GDPRInfo(SPXContext context) {
        _prefs = context.getAppSettings();
    }

    public String isSubjectToGDPR() {
        return _prefs.getString("IABConsent_SubjectToGDPR", null);
    }

    public String consentString() {
        return _prefs.getString("IABConsent_ConsentString", null);
    }
}
