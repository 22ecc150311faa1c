/*
 * Lets Google Mobile Ads mediation serve rewarded video through a SpotX interstitial player.
 * initialize must succeed first, since it stores the listener and the Activity that loadAd passes
 * to the player. loadAd parses the server's JSON parameters, reads the reward and starts loading,
 * and requestForPlayer builds the SpotX request from that same JSON. showVideo starts playback and
 * arms the reward, a skip or user close disarms it, and group completion reports close, completion
 * and, if still armed, the reward.
 */
package com.brarevio.v4.adapters.gma;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.brarevio.internal.utility.GMAHelper;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.Util;
import com.brarevio.v4.SpotX;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXMissingParamException;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotXRewarded implements MediationRewardedVideoAdAdapter, SpotXAdPlayer.Observer{
    private MediationRewardedVideoAdListener _listener;
    private SpotXInterstitialAdPlayer _adPlayer;
    private Activity _activity;
    /**
     * Parsed server parameters, set by loadAd and read by requestForPlayer.
     */
    private JSONObject _params;
    private String _rewardType;
    private int _rewardAmount;
    /**
     * Set by showVideo, cleared by onSkip or onUserClose, and read at group completion.
     */
    private boolean _giveReward;
    private boolean _isInitialized;
    private static final String TAG = SpotXRewarded.class.getSimpleName();

    @Override
    public void initialize( Context context, MediationAdRequest mediationAdRequest, String gmaAppID,
                            MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                            Bundle serverParameters, Bundle networkExtras) {
        // Reset first so that a failed re-initialization reports not initialized.
        this._isInitialized = false;
        this._listener = mediationRewardedVideoAdListener;

        // Test requests from the mediation layer switch on the SDK-wide debug mode.
        SpotX.debugMode = mediationAdRequest.isTesting();

        // An Activity is required because the player loads against it; a context without one fails
        // as an invalid request.
        this._activity = Util.getActivityFromContext(context);
        if ( _activity == null ) {
            SPXLog.d(TAG, "Error getting activity from context");
            _listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        this._isInitialized = true;
        _listener.onInitializationSucceeded(this);
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        // Configuration arrives as a JSON string under the key parameter; a missing or unparsable
        // string is reported as an invalid request.
        String serverParamsString = serverParameters.getString("parameter");
        try {
            this._params = new JSONObject(serverParamsString);
        } catch (JSONException | NullPointerException e) {
            SPXLog.d(TAG, "Couldn't parse JSON parameters");
            _listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // The reward block is optional: if the reward, its type or its amount is missing or
        // mistyped, both fall back to an empty type and an amount of 1. Example:
        // {"reward":{"type":"coins"}} lacks amount, so the type resets to empty as well.
        try {
            JSONObject reward = _params.getJSONObject("reward");
            this._rewardType = reward.getString("type");
            this._rewardAmount = reward.getInt("amount");
        } catch (JSONException e ) {
            this._rewardType = "";
            this._rewardAmount = 1;
        }

        // A new player is made for each load, and its result arrives in onLoadedAds.
        this._adPlayer = new SpotXInterstitialAdPlayer();
        this._adPlayer.registerObserver(this);
        this._adPlayer.load(this._activity);
    }

    @Override
    public void showVideo() {
        // Armed before playback; only a skip or user close during the ad clears it.
        this._giveReward = true;
        this._adPlayer.start();
    }

    @Override
    public boolean isInitialized() {
        return _isInitialized;
    }

    @Override public void onDestroy() {}
    @Override public void onPause() {}
    @Override public void onResume() { }

    @Override
    public SpotXRequest requestForPlayer(SpotXAdPlayer adPlayer) {
        return GMAHelper.requestForJSON(TAG, _params);
    }

    @Override
    public void onLoadedAds(SpotXAdPlayer adPlayer, final SpotXAdGroup adGroup, final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any exception means failure: no ads maps to NO_FILL, a missing parameter to
                // INVALID_REQUEST, and anything else to NETWORK_ERROR. The ad group itself is not
                // inspected.
                if ( exception == null ) {
                    _listener.onAdLoaded(SpotXRewarded.this);
                } else {
                    SPXLog.d(TAG, exception.getLocalizedMessage());
                    if (exception instanceof SPXNoAdsException) {
                        _listener.onAdFailedToLoad(SpotXRewarded.this, AdRequest.ERROR_CODE_NO_FILL);
                    } else if (exception instanceof SPXMissingParamException) {
                        _listener.onAdFailedToLoad(SpotXRewarded.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
                    } else {
                        _listener.onAdFailedToLoad(SpotXRewarded.this, AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void onGroupStart(SpotXAdGroup adGroup) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Opening and video start are reported together when the group begins.
                _listener.onAdOpened(SpotXRewarded.this);
                _listener.onVideoStarted(SpotXRewarded.this);
            }
        });
    }

    @Override
    public void onStart(SpotXAd ad) {

    }

    @Override
    public void onPlay(SpotXAd ad) {

    }

    @Override
    public void onPause(SpotXAd ad) {

    }

    @Override
    public void onTimeUpdate(SpotXAd ad, double timeElapsed) {

    }

    @Override
    public void onClick(SpotXAd ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _listener.onAdClicked(SpotXRewarded.this);
            }
        });
    }

    @Override
    public void onComplete(SpotXAd ad) {

    }

    @Override
    public void onSkip(SpotXAd ad) {
        // Skipping forfeits the reward; close and completion are still reported.
        this._giveReward = false;
    }

    @Override
    public void onUserClose(SpotXAd ad) {
        this._giveReward = false;
    }

    @Override
    public void onError(SpotXAd ad, Exception exception) {

    }

    @Override
    public void onGroupComplete(SpotXAdGroup adGroup) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Close and completion are reported for every finished group, and the reward goes
                // last, only if no skip or user close came after showVideo.
                _listener.onAdClosed(SpotXRewarded.this);
                _listener.onVideoCompleted(SpotXRewarded.this);
                if ( _giveReward ) {
                    _listener.onRewarded(SpotXRewarded.this, new SPXRewardItem(_rewardType, _rewardAmount));
                }
            }
        });
    }
}
