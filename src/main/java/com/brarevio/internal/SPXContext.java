/*
 * Declares what the internals read from their host: the activity, app and advertising info, a
 * private and an app-wide preference store, location, and supported ad interface names.
 */
package com.brarevio.internal;

import android.app.Activity;
import android.content.SharedPreferences;

import com.brarevio.internal.utility.info.AdvertisingInfo;
import com.brarevio.internal.utility.info.AppInfo;
import com.brarevio.internal.utility.location.LocationManager;

public interface SPXContext {
    public Activity getActivity();
    public AppInfo getAppInfo();
    SharedPreferences getSettings();
    SharedPreferences getAppSettings();
    LocationManager getLocationManager();
    String[] getSupportedInterfaces();
    AdvertisingInfo getAdvertisingInfo();
}
