/*
 * Connects MoPub's custom interstitial event to the SpotX interstitial player. loadInterstitial
 * merges the local and server extras, builds a request from apikey and channel_id, and starts a
 * player load. The player reads that request back through requestForPlayer and reports progress
 * through the observer callbacks, which become MoPub listener calls for loaded, shown, clicked,
 * dismissed and failed. showInterstitial can only start a player that a successful load created,
 * and onInvalidate drops that player.
 */
package com.brarevio.v4.adapters.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.brarevio.internal.utility.Assert;
import com.brarevio.internal.utility.Util;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.Map;

public class SpotXInterstitial extends CustomEventInterstitial implements SpotXAdPlayer.Observer {
    private static final String TAG = SpotXInterstitial.class.getSimpleName();

    static {
        // Runs once when the class is initialized, before any instance exists, and checks by name
        // for the MoPub base class this adapter extends.
        Assert.classpath(
                "com.mopub.mobileads.CustomEventInterstitial",
                "Unable to locate MoPub SDK");
    }

    /**
     * Set first in loadInterstitial so that even configuration failures can be reported; every
     * callback null-checks it because it is unset before a load.
     */
    private com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener _customEventInterstitialListener;
    private SpotXInterstitialAdPlayer _player;
    private SpotXAdRequest _request;

    @Override
    protected void showInterstitial() {
        // Does nothing if the load never created a player because configuration was missing, or if
        // onInvalidate has already cleared it.
        if (null != _player) {
            _player.start();
        }
    }

    @Override
    protected void onInvalidate() {
        _player = null;
    }

    @Override
    protected void loadInterstitial(
        Context context,
        com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            Map<String,Object> localExtras,
            Map<String,String> serverExtras
    ) {
        _customEventInterstitialListener = customEventInterstitialListener;
        final Map<String,String> settings = Common.mergeSettings(localExtras, serverExtras);

        // Both apikey and channel_id must be non-empty; if either is missing,
        // ADAPTER_CONFIGURATION_ERROR is reported and no player is created.
        if (!TextUtils.isEmpty(settings.get("apikey"))) {
            _request = new SpotXAdRequest(settings.get("apikey"));
            if (!TextUtils.isEmpty(settings.get("channel_id"))) {
                _request.channel = settings.get("channel_id");
                Common.insertParams(_request, settings);
                _player = new SpotXInterstitialAdPlayer();
                // Registered before load so that requestForPlayer and the load callbacks reach
                // this adapter.
                _player.registerObserver(this);
                _player.load(Util.getActivityFromContext(context));
            } else {
                fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void fail(MoPubErrorCode errorCode) {
        if (_customEventInterstitialListener != null)
            _customEventInterstitialListener.onInterstitialFailed(errorCode);
    }

    @Override
    public SpotXAdRequest requestForPlayer(SpotXAdPlayer player) {
        // Hands the request over once and clears the field, so a second call for the same load
        // returns null.
        final SpotXAdRequest request = _request;
        _request = null;
        return request;
    }

    @Override
    public void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup adGroup, Exception error)
    {
        if (null != error) {
            // An SPXNoAdsException becomes NETWORK_NO_FILL, and any other load error becomes
            // UNSPECIFIED.
            if (error instanceof SPXNoAdsException) {
                fail(MoPubErrorCode.NETWORK_NO_FILL);
            } else {
                fail(MoPubErrorCode.UNSPECIFIED);
            }
        } else {
            if (_customEventInterstitialListener != null) {
                _customEventInterstitialListener.onInterstitialLoaded();
            }
        }
    }

    @Override
    public void onGroupStart(SpotXAdGroup adGroup)
    {
        if (_customEventInterstitialListener != null)
            _customEventInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onStart(SpotXAd ad) { }
    @Override
    public void onPlay(SpotXAd ad) { }
    @Override
    public void onPause(SpotXAd ad) { }
    @Override
    public void onTimeUpdate(SpotXAd ad, double currentTime) { }
    @Override
    public void onClick(SpotXAd ad) {
        if (_customEventInterstitialListener != null) {
            _customEventInterstitialListener.onInterstitialClicked();
        }
    }
    @Override
    public void onComplete(SpotXAd ad) { }
    @Override
    public void onSkip(SpotXAd ad) { }
    @Override
    public void onUserClose(SpotXAd ad) { }
    @Override
    public void onError(SpotXAd ad, Exception error) {
        // Playback errors after a successful load are still reported through onInterstitialFailed.
        fail(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void onGroupComplete(SpotXAdGroup adGroup) {
        if (_customEventInterstitialListener != null)
            _customEventInterstitialListener.onInterstitialDismissed();
    }
}
