/*
 * Feeds a player's ad events to a MOAT ReactiveVideoTracker. The constructor starts MoatAnalytics
 * for the application. trackEvent then creates one tracker per started ad, built from the ad's
 * MOAT dictionary, duration and player view, and translates each later event into a MOAT event
 * stamped with the last reported playhead. Completion, skip, user close and stop end tracking and
 * drop the tracker. setMoatPartnerCode must run before ADSTARTED, because the code is read when
 * the tracker is built.
 */
package com.brarevio.internal.utility;

import android.app.Application;
import android.view.View;

import com.moat.analytics.mobile.spotx.MoatAdEvent;
import com.moat.analytics.mobile.spotx.MoatAdEventType;
import com.moat.analytics.mobile.spotx.MoatAnalytics;
import com.moat.analytics.mobile.spotx.MoatFactory;
import com.moat.analytics.mobile.spotx.MoatOptions;
import com.moat.analytics.mobile.spotx.ReactiveVideoTracker;
import com.moat.analytics.mobile.spotx.ReactiveVideoTrackerPlugin;
import com.brarevio.internal.SPXContext;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPXMoatTracker {

    public static final String TAG = SPXMoatTracker.class.getSimpleName();

    private Map<String, String> _moatDict;
    private SpotXAdRequest _request = null;
    private ReactiveVideoTracker _moatVideoTracker = null;
    private String _moatPartnerCode = null;
    private int _playheadMillis = 0;
    private SPXConfig _config = null;
    private boolean _createTracker = false;
    private SPXContext _context;

    public SPXMoatTracker(SPXContext context, SPXConfig config) {
        // Initialize MOAT
        MoatOptions options = new MoatOptions();
        // The activity's application context is cast to Application, so the context must have an
        // activity when this runs.
        MoatAnalytics.getInstance().start(options, (Application) context.getActivity().getApplicationContext());
        _context = context;
        _config = config;
    }

    public void setAdRequest(SpotXAdRequest request){
        _request = request;
    }

    public void setMoatPartnerCode(String moatPartnerCode){
        // Fall back to the default partner code
        if (moatPartnerCode!=null) {
            _moatPartnerCode = moatPartnerCode;
        } else {
            // A null code falls back to a fixed default string.
            _moatPartnerCode = "YOUR_MOAT_PARTNER_CODE";
        }
    }

    public void trackEvent(SpotXAdPlayer.AdEvent event, JSONObject params, SpotXAd playingAd, View playerView){
        if (event == SpotXAdPlayer.AdEvent.ADSTARTED) {
            _createTracker = true;
        }
        // If ADSTARTED comes without an ad, the flag stays set and the tracker is built on the
        // next call that supplies one. That call then dispatches its own event rather than a
        // start.
        if (_createTracker && playingAd != null) {
            // A tracker left over from an unfinished ad is stopped before a new one replaces it.
            if (_moatVideoTracker != null) {
                // In case we are in the middle of an existing TrackVideoAd
                _moatVideoTracker.stopTracking();
                _moatVideoTracker = null;
            }
            // Events for the new ad start from playhead 0 until an ADTIMECHANGE arrives.
            _playheadMillis = 0;

            // Copy the ad's MOAT dictionary
            _moatDict = new HashMap<String, String>(9);
            try {
                Iterator<String> keys = playingAd.moatDictionary.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is stored in its toString form, so a number 5 becomes "5".
                    _moatDict.put(key, playingAd.moatDictionary.get(key).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            _moatVideoTracker = MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin(_moatPartnerCode));

            if (_moatVideoTracker == null) {
                SPXLog.e(TAG, "Error creating MOAT ReactiveVideoTracker");
            } else {
                // Duration in seconds becomes whole milliseconds, so 30.5 gives 30500.
                _moatVideoTracker.trackVideoAd( _moatDict, (int)(playingAd.duration * 1000), playerView);
            }
            // The flag is cleared after any attempt, even a failed one, so a null tracker is not
            // retried until the next ADSTARTED.
            _createTracker = false;
        }
        // Events that arrive with no tracker are ignored, such as those before the first start or
        // after a terminal event. Event types not listed below are ignored too.
        if (_moatVideoTracker != null) {
            switch(event) {
                case ADSTARTED:
                    // A start is reported as MOAT start followed by playing, both at the current
                    // playhead.
                    MoatAdEvent startEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_START, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( startEvt );
                    MoatAdEvent playingEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( playingEvt );
                    break;
                case ADVIDEOFIRSTQUARTILE:
                    MoatAdEvent firstQuartileEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( firstQuartileEvt );
                    break;
                case ADVIDEOMIDPOINT:
                    MoatAdEvent midpointEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( midpointEvt );
                    break;
                case ADVIDEOTHIRDQUARTILE:
                    MoatAdEvent thirdQuartileEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( thirdQuartileEvt );
                    break;
                case ADVIDEOCOMPLETE:
                    MoatAdEvent completeEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( completeEvt );
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                // User close is reported the same way as a skip.
                case ADUSERCLOSE:
                case ADSKIPPED:
                    MoatAdEvent skippedEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_SKIPPED, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( skippedEvt );
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                case ADSTOPPED:
                    MoatAdEvent stoppedEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( stoppedEvt );
                    _moatVideoTracker.stopTracking();
                    _moatVideoTracker = null;
                    break;
                case ADPAUSED:
                    MoatAdEvent pausedEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( pausedEvt );
                    break;
                case ADPLAYING:
                    MoatAdEvent adPlayingEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, _playheadMillis);
                    _moatVideoTracker.dispatchEvent( adPlayingEvt );
                    break;
                case ADVOLUMECHANGE:
                    MoatAdEvent volumeEvt = new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, _playheadMillis);
                    _moatVideoTracker.dispatchEvent(volumeEvt);
                    break;
                // Dispatches nothing and only updates the playhead from params "data" in seconds,
                // truncated: 12.3456 gives 12345 ms. A missing or non-numeric value keeps the
                // previous playhead.
                case ADTIMECHANGE:
                    try {
                        double seconds = params.getDouble("data");
                        _playheadMillis = (int)(seconds * 1000);
                    } catch (JSONException e) {}
                    break;
            }

        }
    }
}
