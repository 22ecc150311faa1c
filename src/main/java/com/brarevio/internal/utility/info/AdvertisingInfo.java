package com.brarevio.internal.utility.info;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.brarevio.internal.SPXContext;
import com.brarevio.internal.utility.SPXLog;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Resolves the advertising id, its type and the limit-ad-tracking flag once, on a background task
 * that the constructor starts. The getters block until that task has finished.
 */
public class AdvertisingInfo {
    private static final String TAG = AdvertisingInfo.class.getSimpleName();
    private static final String GUID_KEY = "advertising_info.guid";

    private String _id = null;
    private String _idType = null;
    private boolean _isLimitAdTrackingEnabled = false;
    private SPXContext _ctx = null;
    private FutureTask<Void> _loadAdInfoFuture = null;

    /**
     * @param ctx an SPXContext that contains a valid activity reference.
     */
    public AdvertisingInfo(SPXContext ctx) {
        _ctx = ctx;
        _loadAdInfoFuture = buildAdInfoFuture();

        // The task runs on its own thread, so the constructor returns without waiting for the Play
        // Services or settings lookups.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.submit(_loadAdInfoFuture);
    }

    /**
     * getAdvertisingId()
     * Returns the advertising id on this device, waiting for it to be loaded if needed.
     */
    public String getAdvertisingId() {
        // Once the task has finished with an id, this returns without blocking. Its finished state
        // is read first, so every field the task wrote is seen.
        if (_loadAdInfoFuture.isDone() && _id != null) return _id;

        try {
            // Blocks until the task completes. The task returns no value; it only fills the
            // fields.
            _loadAdInfoFuture.get();
            if (_id != null)return _id;
        } catch (InterruptedException e) {
            SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Interrupted: %s", e.getMessage()));
        } catch (ExecutionException e) {
            SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Execution Exception: %s", e.getMessage()));
        } catch (Exception e) {
            SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Exception: %s", e.getMessage()));
        }

        // Reached when the wait is interrupted or the task throws.
        return null;
    }

    /**
     * isLimitAdTrackingEnabled()
     * Returns true when ad tracking opt-out enabled on Google Play versions,
     * or, if Amazon, return the Limit Ad Tracking from the provided value.
     * Returns false if not explicitly told by the platform.
     */
    public boolean isLimitAdTrackingEnabled() {
        // Called only to wait for the load, so the flag is final when read.
        getAdvertisingId();
        return _isLimitAdTrackingEnabled;
    }

    /**
     * getType()
     * Returns the advertisingId type: aaid, afaid or sessionid
     */
    public String getType() {
        // Waits for the load. The type stays null whenever the id could not be loaded.
        getAdvertisingId();
        return _idType;
    }

    /**
     * Returns the persisted GUID, generating and saving one if none exists.
     */
    private String fetchGUID() {
        // All session-id paths share this key, so the same GUID is reported across process starts
        // until the settings are cleared.
        String guid = _ctx.getSettings().getString(GUID_KEY, null);

        if(guid == null) {
            guid = UUID.randomUUID().toString();
            saveGUID(guid);
        }

        return guid;
    }

    /**
     * Save the GUID to settings so that it can have some consistency
     * across process starts.
     */
    private void saveGUID(String guid) {
        SharedPreferences.Editor edit = _ctx.getSettings().edit();
        edit.putString(GUID_KEY, guid);
        edit.apply();
    }

    /**
     * Build the task that will retrieve the AdInfo for the
     * currently running platform. Returns a google play, amazon
     * or sessionid implementation.
     */
    private FutureTask<Void> buildAdInfoFuture() {
        //Attempt google play:
        try {
            // Google Play is tried first. Any result other than SUCCESS, such as an update being
            // required, falls through to the Amazon and session-id checks.
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int resultCode = availability.isGooglePlayServicesAvailable(_ctx.getActivity());

            if (resultCode == ConnectionResult.SUCCESS) {
                Callable<Void> infoCallable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_ctx.getActivity());

                            // When tracking is limited, the advertising id is not reported; the
                            // persisted GUID is used as a "sessionid" instead.
                            _isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

                            if(!_isLimitAdTrackingEnabled) {
                                _id = adInfo.getId();
                                _idType = "aaid";
                            } else {
                                _id = fetchGUID();
                                _idType = "sessionid";
                            }
                        } catch (IOException | IllegalStateException
                                | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                            // On these errors the persisted GUID is used as a "sessionid", with
                            // the flag false.
                            SPXLog.i(TAG, "Google Play Services Not Found!");
                            _id = fetchGUID();
                            _idType = "sessionid";
                        }

                        return null;
                    }
                };

                return new FutureTask<>(infoCallable);
            }
        } catch (NoClassDefFoundError e) {
            // Thrown when the Play Services library is absent at runtime; detection then continues
            // with the manufacturer check.
            SPXLog.i(TAG, "Google Api Availability Not Found!");
        }

        //Check Manufacturer for Amazon.
        if("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
            Callable<Void> infoCallable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ContentResolver cr = _ctx.getActivity().getContentResolver();

                    // -1 is returned when the setting is absent. Any value other than 0 or 1 gives
                    // a session id with tracking not limited.
                    switch (Settings.Secure.getInt(cr, "limit_ad_tracking", -1)) {
                        case 1:
                            _id = fetchGUID();
                            _idType = "sessionid";
                            _isLimitAdTrackingEnabled = true;
                            break;
                        case 0:
                            // This can be null if the setting is absent, and getAdvertisingId
                            // would then return null.
                            _id = Settings.Secure.getString(cr, "advertising_id");
                            _idType = "afaid";
                            _isLimitAdTrackingEnabled = false;
                            break;
                        default:
                            _id = fetchGUID();
                            _idType = "sessionid";
                            _isLimitAdTrackingEnabled = false;
                            break;
                    }

                    return null;
                }
            };

            return new FutureTask<>(infoCallable);
        }

        //When All Else Fails. Fall back to "sessionid"
        Callable<Void> infoCallable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Used on all other devices: the persisted GUID, reported as not limited.
                _id = fetchGUID();
                _idType = "sessionid";
                _isLimitAdTrackingEnabled = false;
                return null;
            }
        };

        return new FutureTask<>(infoCallable);
    }
}
