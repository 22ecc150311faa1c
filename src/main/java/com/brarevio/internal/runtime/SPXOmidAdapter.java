/*
 * Bridges Open Measurement (OMID) ad sessions to the web view runtime. The constructor activates
 * the OM SDK and prepares a partner and a session configuration. After that, onMessage reacts to
 * "start" and "end" events sent by the runtime, each keyed by a handler id. Only one session is
 * kept: starting a new one ends the current one, and only the handler that started a session can
 * end it. Each successful start or end is acknowledged to the runtime as an "omid.didStart" or
 * "omid.didEnd" RPC.
 */
package com.brarevio.internal.runtime;

import android.app.Activity;
import android.webkit.WebView;

import com.iab.omid.library.spotxtv.Omid;
import com.iab.omid.library.spotxtv.adsession.AdSession;
import com.iab.omid.library.spotxtv.adsession.AdSessionConfiguration;
import com.iab.omid.library.spotxtv.adsession.AdSessionContext;
import com.iab.omid.library.spotxtv.adsession.Owner;
import com.iab.omid.library.spotxtv.adsession.Partner;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.v4.SpotX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPXOmidAdapter {

    private static String TAG = SPXOmidAdapter.class.getName();

    private final Partner _partner;
    private final AdSessionConfiguration _configuration;
    private final SPXWebViewRuntime _runtime;
    /**
     * Id of the handler that owns _adSession; it is null whenever no session is running.
     */
    private Object _handlerId;
    private AdSession _adSession;

    public SPXOmidAdapter(SPXWebViewRuntime runtime, Activity activity) {
        _runtime = runtime;
        // If activation fails, construction throws, so an adapter never exists without an active
        // OM SDK.
        boolean activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), activity.getApplicationContext());
        if (!activated) {
            throw new RuntimeException("Failed to activate OMSDK");
        }

        _partner = Partner.createPartner("Spotxtv", SpotX.version);
        // Both event owners are set to JAVASCRIPT, and the flag is false.
        _configuration = AdSessionConfiguration.createAdSessionConfiguration(
                Owner.JAVASCRIPT,
                Owner.JAVASCRIPT,
                false);
    }

    public void sendWhitelist(String[] domains) {
        try {
            JSONObject data = new JSONObject();
            data.put("domains", new JSONArray(domains));
            SPXRpc request = new SPXRpc("omid.setVendorWhitelist", data);
            // The returned task is not awaited, so delivery failures go unnoticed here.
            _runtime.exec(request);
        } catch (JSONException e) {
            SPXLog.d(TAG, "Failed to send omid.setVendorWhitelist");
        }
    }

    public void onMessage(JSONObject params) {
        try {
            String event = params.getString("event");
            // The handler id may be any JSON value. Events other than "start" and "end" are
            // ignored, and a missing "event" or "handlerId" is only logged.
            Object handlerId = params.get("handlerId");
            if (event.equals("start")) {
                _startSession(handlerId);
            } else if (event.equals("end")) {
                _endSession(handlerId);
            }

        } catch (JSONException e) {
            SPXLog.d(TAG, "Unable to parse OMID message");
        }
    }

    public void shutdown() {
        // Ends the session only if one is owned; with no session the owner check or the null
        // session makes this a no-op.
        _endSession(_handlerId);
    }

    private void _startSession(Object handlerId) {
        // The current owner's id is passed so that _endSession's ownership check lets this forced
        // end through.
        if (_adSession != null) {
            // End any session that is still running before starting a new one
            _endSession(_handlerId);
        }

        try {
            WebView webView = _runtime.getWebView();
            String empty = null;

            AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(
                    _partner,
                    webView,
                    empty
            );

            _adSession = AdSession.createAdSession(_configuration, context);
            _adSession.registerAdView(webView);
            _adSession.start();
            // The owner is recorded only after the session has started; if creation fails, nothing
            // is acknowledged.
            _handlerId = handlerId;
        } catch (IllegalArgumentException e) {
            SPXLog.d(TAG, "Unable to start OMID session");
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("handlerId", handlerId);
            SPXRpc request = new SPXRpc("omid.didStart", data);
            _runtime.exec(request);
        } catch (JSONException e) {
            SPXLog.d(TAG, "Failed to send omid.didStart");
        }
    }

    private void _endSession(Object handlerId) {
        // An end request from a handler that does not own the session is ignored, as is a null
        // handler id.
        if (handlerId == null || !handlerId.equals(_handlerId)) {
            // Ending a session for an object that is not in control
            return;
        }

        if (_adSession == null) {
            // Nothing to do, no session
            return;
        }

        // finish the ad session
        _adSession.finish();
        // State is cleared before sending didEnd, so a repeated end for the same handler does
        // nothing.
        _adSession = null;
        _handlerId = null;

        try {
            JSONObject data = new JSONObject();
            data.put("handlerId", handlerId);
            SPXRpc request = new SPXRpc("omid.didEnd", data);
            _runtime.exec(request);
        } catch (JSONException e) {
            SPXLog.d(TAG, "Failed to send omid.didEnd");
        }
    }
}
