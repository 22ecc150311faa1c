/*
 * Drives the ad runtime through JSON-RPC messages: loading config and ads, sending playback
 * controls, and changing player settings. Each call wraps a method name and params in an SPXRpc,
 * passes it to SPXRuntime.exec, and blocks on the returned SPXRpcTask for at most LoadTimeout or
 * ExecTimeout milliseconds. The two load calls build their params with vastJSON, which merges
 * device, app, request, custom and playback data from the SPXContext and the SpotXRequest into one
 * object. Load calls throw on failure, while control and set calls report failure by returning
 * false.
 */
package com.brarevio.internal.runtime;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brarevio.internal.SPXContext;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.info.AdvertisingInfo;
import com.brarevio.internal.utility.info.AppInfo;
import com.brarevio.internal.utility.info.GDPRInfo;
import com.brarevio.internal.utility.location.LocationManager;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXNoAdsException;
import com.brarevio.v4.exceptions.SPXRpcException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPXAdDumper {
    private static final String TAG = SPXAdDumper.class.getSimpleName();

    private final SPXContext _context;
    private final SPXRuntime _runtime;

    public SPXAdDumper(SPXContext context, SPXRuntime runtime) {
        _context = context;
        _runtime = runtime;
    }

    /**
     * Blocks the calling thread until the "get.config" reply arrives or LoadTimeout passes;
     * interruption, a failed execution or a timeout is rethrown as SPXRpcException.
     */
    public SPXConfig loadConfig(SpotXRequest adRequest) throws SPXException {
        SPXRpc request = new SPXRpc("get.config", vastJSON(adRequest));
        SPXRpcTask rpcFuture = _runtime.exec(request);

        SPXRpc result;
        try {
            result = rpcFuture.get(SPXRuntime.LoadTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException|ExecutionException|TimeoutException e) {
            SPXLog.e(TAG, "Failed to send get.config");
            throw new SPXRpcException(e);
        }

        // An error recorded on the task is thrown unchanged, before the reply body is read.
        if (rpcFuture.lastError() != null) {
            throw rpcFuture.lastError();
        }

        try {
            // A null reply raises NullPointerException and a reply without a "data" object raises
            // JSONException; both become SPXRpcException.
            JSONObject resultDict = result.result;
            return new SPXConfig(resultDict.getJSONObject("data"));
        } catch (NullPointerException | JSONException e) {
            SPXLog.e(TAG, "Unable to get.config");
            throw new SPXRpcException(e);
        }
    }

    /**
     * Same flow as loadConfig, using method "get.ads", except that a reply lacking "data" is
     * reported as SPXNoAdsException rather than as an RPC failure.
     */
    public SpotXAdGroup loadAds(SpotXRequest adRequest) throws SPXException {
        SPXRpc request = new SPXRpc("get.ads", vastJSON(adRequest));
        SPXRpcTask rpcFuture = _runtime.exec(request);

        SPXRpc result;
        try {
            result = rpcFuture.get(SPXRuntime.LoadTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException|ExecutionException|TimeoutException e) {
            SPXLog.e(TAG, "Failed to send get.ads");
            throw new SPXRpcException(e);
        }

        if (rpcFuture.lastError() != null) {
            throw rpcFuture.lastError();
        }

        try {
            JSONObject resultDict = result.result;
            return new SpotXAdGroup(resultDict.getJSONObject("data"));
        } catch (NullPointerException | JSONException e) {
            SPXLog.e(TAG, "Unable to get.ads");
            throw new SPXNoAdsException(e);
        }
    }

    public boolean start() {
        // Each control method sends "control.<name>"; passing null params still sends an empty
        // object, because SPXRpc substitutes one.
        return _sendControl("start", null);
    }

    public boolean play() {
        return _sendControl("play", null);
    }

    public boolean stop() {
        return _sendControl("stop", null);
    }

    public boolean pause() {
        return _sendControl("pause", null);
    }

    public boolean resume() {
        return _sendControl("resume", null);
    }

    public boolean skip(boolean skipAll) {
        // Produces params of the form {"data": {"skipAll": true}}; a JSONException while building
        // them is swallowed, and whatever was built is still sent.
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("skipAll", skipAll);
            params.put("data", data);
        } catch (JSONException e) {}

        return _sendControl("skip", params);
    }

    public boolean close() {
        return _sendControl("close", null);
    }

    /**
     * Uses the shorter ExecTimeout rather than LoadTimeout. Success means the wait ended with a
     * non-null reply and no error on the task; every failure is logged and returned as false,
     * never thrown.
     */
    private boolean _sendControl(String control, JSONObject params) {
        SPXRpc request = new SPXRpc("control." + control, params);
        SPXRpcTask rpcFuture = _runtime.exec(request);

        SPXRpc result;
        try {
            result = rpcFuture.get(SPXRuntime.ExecTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException|ExecutionException|TimeoutException e) {
            SPXLog.e(TAG, "Failed to send control." + control);
            return false;
        }

        return (rpcFuture.lastError() == null && result != null);
    }

    public boolean setSeparationClip(String clip, String url) {
        try {
            JSONObject params = new JSONObject();
            // Sent as "set.clip" with params {"type": clip, "url": url}.
            params.put("type", clip);
            params.put("url", url);
            return _sendSet("clip", params);
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean setVisibility(boolean isVisible) {
        try {
            JSONObject params = new JSONObject();
            params.put("isVisible", isVisible);
            return _sendSet("visibility", params);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Same success rule as _sendControl, with the method name prefixed by "set." instead of
     * "control.".
     */
    private boolean _sendSet(String value, JSONObject params) {
        SPXRpc request = new SPXRpc("set." + value, params);
        SPXRpcTask rpcFuture = _runtime.exec(request);
        SPXRpc result;
        try {
            result = rpcFuture.get(SPXRuntime.ExecTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException|ExecutionException|TimeoutException e) {
            SPXLog.e(TAG, "Failed to send set." + value);
            return false;
        }

        return (rpcFuture.lastError() == null && result != null);
    }

    public void shutdown() {
        // Closes the runtime, so later calls on this object go through a closed runtime.
        _runtime.close();
    }

    private JSONObject vastJSON(SpotXRequest adRequest) {
        // Passes no custom map, so the custom step only fills in missing player sizes.
        return vastJSON(adRequest, null);
    }

    private JSONObject vastJSON(SpotXRequest adRequest, HashMap<String, List<String>> requestCustom) {
        // Read once and used in both the device block and the playback block.
        AdvertisingInfo advertisingInfo = _context.getAdvertisingInfo();

        // device{}
        JSONObject deviceJSON = new JSONObject();
        try {
            String ifa = advertisingInfo.getAdvertisingId();
            deviceJSON.put("ifa", ifa);
            deviceJSON.put("ua", _runtime.getUserAgent());
            deviceJSON.put("lang", Locale.getDefault().getLanguage());

            deviceJSON.put("make", android.os.Build.MANUFACTURER);
            deviceJSON.put("model", android.os.Build.MODEL);
            deviceJSON.put("os", "Android");
            deviceJSON.put("osv", android.os.Build.VERSION.RELEASE);
            // "dnt" and "lmt" both carry the same limit-ad-tracking flag.
            deviceJSON.put("dnt", advertisingInfo.isLimitAdTrackingEnabled());

            deviceJSON.put("lmt", advertisingInfo.isLimitAdTrackingEnabled());

            LocationManager locManager = _context.getLocationManager();
            Location location = locManager.getCurrentLocation();
            JSONObject geoJSON = new JSONObject();
            // Without a location, all four geo keys are JSON null. With one, "type" is 1, and
            // "country" is still null if the country lookup returns null.
            geoJSON.put("country", location != null && locManager.getCurrentCountry() != null ? locManager.getCurrentCountry() : JSONObject.NULL);
            geoJSON.put("lat", location != null ? location.getLatitude() : JSONObject.NULL);
            geoJSON.put("lon", location != null ? location.getLongitude() : JSONObject.NULL);
            geoJSON.put("type", location != null ? 1 : JSONObject.NULL);
            deviceJSON.put("geo", geoJSON);
        } catch (JSONException e) {
            SPXLog.e(TAG, "Failed to create device JSON");
        }

        // app{}
        JSONObject appJSON = new JSONObject();
        try {
            AppInfo info = _context.getAppInfo();
            /*
                 app: {
                         ext: {
                             spotxsdk: {
                                 ver: spx sdk version,
                                 name: spx sdk name
                             }
                         },
                         bundle: app package id,
                         uid: app uid,
                         ver: app version name,
                         name: app name,
                         id: app uid
                     }
             */
            JSONObject extJSON = new JSONObject();
            JSONObject spxJSON = new JSONObject();
            spxJSON.put("ver", AppInfo.getSdkVersion());
            spxJSON.put("name", AppInfo.getSdkName());
            extJSON.put("spotxsdk", spxJSON);

            appJSON.put("ext", extJSON);
            appJSON.put("bundle", info.getPkgName());
            appJSON.put("uid", info.getAppUid());
            appJSON.put("ver", info.getAppVersionName());
            appJSON.put("name", info.getAppName());
            // "id" repeats the value already sent as "uid".
            appJSON.put("id", info.getAppUid());
        } catch (JSONException|NumberFormatException e) {
            SPXLog.e(TAG, "Failed to create app JSON");
        }

        // imp{}
        JSONObject impJSON = new JSONObject();

        // params{}
        JSONObject paramJSON;
        try {
            // The placement, platform, "vpi" and GDPR keys are added to the object returned by
            // getParamJSON.
            paramJSON = adRequest.getParamJSON();
            paramJSON.put("placement_type", adRequest.placementType);
            paramJSON.put("platform_type", "android");

            // "vpi" lists the context's supported interfaces as a JSON array.
            paramJSON.put("vpi", new JSONArray(Arrays.asList(_context.getSupportedInterfaces())));

            GDPRInfo gdpr = new GDPRInfo(_context);
            String isSubject = gdpr.isSubjectToGDPR();
            // The GDPR flag and consent string are added only when known; otherwise the keys are
            // left out.
            if (isSubject != null) {
                paramJSON.put("regs[gdpr]", isSubject);
            }

            String consentStr = gdpr.consentString();
            if (consentStr != null) {
                paramJSON.put("user[consent]", consentStr);
            }

        } catch (JSONException|NumberFormatException e) {
            // On failure the partly filled params are dropped and replaced with an empty object.
            SPXLog.e(TAG, "Failed to create param JSON");
            // If all else fails, provide empty JSON object instead of null
            paramJSON = new JSONObject();
        }

        // custom{}
        JSONObject customJSON = null;
        try {
            customJSON = adRequest.getCustomJSON();

            // Are player sizes missing?
            if (!customJSON.has("player_width") || !customJSON.has("player_height")) {
                // Player sizes are computed only when the request's custom JSON lacks either
                // dimension; otherwise the caller's values are sent unchanged.
                int playerWidth = adRequest.playerWidth;
                int playerHeight = adRequest.playerHeight;
                // Used when there is no activity or window manager: density 1 and a 640x480
                // screen.
                float displayDensity = 1;
                int screenWidth = 640;
                int screenHeight = 480;

                Activity activity = _context.getActivity();
                if (activity != null) {
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(dm);
                        displayDensity = dm.density;
                        // Converts the screen to density-independent units, truncating toward
                        // zero; for example, 1080x1920 pixels at density 2.0 becomes 540x960.
                        screenWidth = (int) (dm.widthPixels / displayDensity);
                        screenHeight = (int) (dm.heightPixels / displayDensity);
                    }
                }

                // Scale player width and height to screen densities
                playerWidth = (int) (playerWidth / displayDensity);
                playerHeight = (int) (playerHeight / displayDensity);

                // Example: a 30x30 pixel player at density 2.0 scales to 15x15, which is below 20,
                // so the screen size in the same units is sent instead; with no activity this is
                // 640x480.
                if (playerWidth < 20 || playerHeight < 20) {
                    playerWidth = screenWidth;
                    playerHeight = screenHeight;
                }
                customJSON.put("player_width", playerWidth);
                customJSON.put("player_height", playerHeight);
            }

            if (requestCustom != null) {
                for (Map.Entry<String, List<String>> custom : requestCustom.entrySet()) {
                    // Each custom entry becomes a JSON array under its key, replacing any key of
                    // the same name, including the player sizes.
                    customJSON.put(custom.getKey(), new JSONArray(custom.getValue()));
                }
            }
        } catch (JSONException e) {
            SPXLog.e(TAG, "Failed to create custom JSON");
        }

        // playback{}
        JSONObject playbackJSON = null;
        try {
            playbackJSON = adRequest.getPlaybackJSON();
            // The advertising id type is added to the playback object under "device[ifatype]".
            playbackJSON.put("device[ifatype]", advertisingInfo.getType());
        } catch (JSONException e) {
            SPXLog.e(TAG, "Failed to create playback JSON");
        }

        // request{}
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("apikey", adRequest.apiKey);
            requestJSON.put("params", paramJSON);
            // If the custom or playback object is still null, org.json's put removes the key
            // instead of storing a null.
            requestJSON.put("custom", customJSON);
            requestJSON.put("playback", playbackJSON);
            requestJSON.put("app", appJSON);
            requestJSON.put("imp", impJSON);
            requestJSON.put("device", deviceJSON);
        } catch (JSONException e) {
            SPXLog.e(TAG, "Failed to create request JSON");
            // Returning null here still sends a request, because SPXRpc substitutes an empty
            // params object.
            return null;
        }

        return requestJSON;
    }
}
