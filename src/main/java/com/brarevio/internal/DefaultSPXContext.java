/*
 * Supplies an activity-backed implementation of SPXContext: the constructor builds every shared
 * helper once, and the getters then hand out those same instances. AppInfo, the location manager
 * and AdvertisingInfo each receive this context, so they can reach the activity and settings
 * through it. The only value looked up on every call is the app-wide preferences.
 */
package com.brarevio.internal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarevio.internal.utility.info.AdvertisingInfo;
import com.brarevio.internal.utility.info.AppInfo;
import com.brarevio.internal.utility.location.DefaultLocationManager;
import com.brarevio.internal.utility.location.LocationManager;

public class DefaultSPXContext implements SPXContext {
    private final String TAG = DefaultSPXContext.class.getSimpleName();
    private Activity _activity;
    private AppInfo _appInfo;
    private SharedPreferences _prefs;
    private LocationManager _locationManager;
    private final String[] _supportedInterfaces = {"mp4", "tvjs", "vpaid_js"};
    private AdvertisingInfo _adInfo;

    public DefaultSPXContext(Activity activity) {
        _activity = activity;
        _appInfo = new AppInfo(this);
        // Private settings file named "SPOTX_SETTINGS", kept apart from the app's default
        // preferences returned by getAppSettings.
        _prefs = _activity.getSharedPreferences("SPOTX_SETTINGS", Activity.MODE_PRIVATE);
        _locationManager = new DefaultLocationManager(this);
        _adInfo = new AdvertisingInfo(this);
    }

    @Override
    public Activity getActivity() {
        return _activity;
    }

    @Override
    public AppInfo getAppInfo() {
        return _appInfo;
    }

    @Override
    public SharedPreferences getSettings() {
        return _prefs;
    }

    @Override
    public SharedPreferences getAppSettings() {
        // Not cached: the default preferences are looked up through the application context on
        // every call.
        return PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    @Override
    public LocationManager getLocationManager() {
        return _locationManager;
    }

    @Override
    public String[] getSupportedInterfaces() {
        // Returns the field's own array, so a caller that changes its elements changes what later
        // callers see.
        return _supportedInterfaces;
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo() {
        return _adInfo;
    }
}
