/*
 * Plays ads at Brightcove "AD" cue points by laying a black, full-size FrameLayout over the given
 * ViewGroup and running a SpotXInlineAdPlayer inside it, while relaying the player's callbacks as
 * Brightcove ad events. Each cue-point event queues its AD cue points. On the main thread it then
 * emits willInterruptContent, attaches the overlay, and either starts the player or arms it to
 * start, depending on _adState. onLoadedAds moves the state from LOADING to READY, PLAYING or
 * FAILED. onGroupComplete either loads a fresh player for the next queued cue point or removes the
 * overlay and emits willResumeContent.
 */
package com.brarevio.v4.adapters.brightcove;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Component;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.CuePoint;
import com.brarevio.internal.utility.Assert;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXInlineAdPlayer;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Adaptor class for the Brightcove player. You can create an instance
 * of this class to automatically handle ad playback with the SDK.
 * *Note* any instance of this class will create a component and register
 * itself as a listener for "cuePoint" events. Ads are played for cue points
 * of type "AD", inside a view added to the given ViewGroup.
 * </pre>
 * <br>
 * <pre>
 * SpotXBrightcoveAdapter bclAdapter = new SpotXBrightcoveAdapter(eventEmitter, myViewGroup, request);
 * </pre>
 */

@Emits(events={"willInterruptContent", "willResumeContent","adBreakCompleted","adBreakStarted","adCompleted","adError","adPaused","adResumed","adStarted","adProgress","registerPlugin"})
@ListensFor(events={"cuePoint"})
public class SpotXBrightcoveAdapter extends AbstractComponent implements Component, SpotXAdPlayer.Observer {

    static {
        // Checks at class initialization that the Brightcove AbstractComponent class can be
        // located, giving the message to report if it cannot.
        Assert.classpath("com.brightcove.player.event.AbstractComponent", "Unable to locate Brightcove SDK");
    }

    public static final String TAG = SpotXBrightcoveAdapter.class.getSimpleName();
    // Set by onPause and cleared by onPlay, so adResumed is emitted only for a play that follows a
    // pause, not for the first play.
    private boolean _adIsPaused;
    // Lifecycle of the current player: NO_PLAYER until the first AD cue point, LOADING after
    // initAdPlayer, READY or FAILED from onLoadedAds, and PLAYING once start() is called.
    private AdState _adState;
    private SpotXInlineAdPlayer _adPlayer;
    private SpotXRequest _adRequest;
    // Black overlay hosting the ad player; it is created once and re-added to _viewGroup for each
    // break, so every player instance shares it.
    private FrameLayout _frameLayout;
    private ViewGroup _viewGroup;
    // The "original" event from the latest cue-point event, handed back in willResumeContent.
    private Event _origEvent;
    // Tells onLoadedAds to start as soon as loading finishes, for a cue point that arrived before
    // the player was ready.
    private boolean _playWhenReady;

    // AD cue points waiting to play; the head is removed when its playback begins.
    private ArrayList<CuePoint> _enqueuedAds;

    private enum AdState {
        NO_PLAYER, LOADING, READY, PLAYING, FAILED
    }

    // Always throws; only the constructor taking a SpotXRequest builds a usable adapter.
    public SpotXBrightcoveAdapter(EventEmitter eventEmitter, Context context, ViewGroup viewGroup) {
        super(eventEmitter, SpotXBrightcoveAdapter.class);
        throw new UnsupportedOperationException("This " + TAG + " constructor is not supported. Please consult documentation.");
    }

    // Starts with no player, which is created at the first AD cue point; emits registerPlugin with
    // this class's simple name and then listens for cuePoint events.
    public SpotXBrightcoveAdapter(EventEmitter eventEmitter,  ViewGroup viewGroup, SpotXRequest adRequest) {
        super(eventEmitter, SpotXBrightcoveAdapter.class);
        _adIsPaused = false;
        _adState = AdState.NO_PLAYER;
        _playWhenReady = false;
        _adRequest = adRequest;
        _enqueuedAds = new ArrayList<>();
        _viewGroup = viewGroup;

        Map<String, Object> registerMap = new HashMap<>();
        registerMap.put("pluginName",TAG);
        eventEmitter.emit("registerPlugin",registerMap);

        addListener("cuePoint", new OnCuePointListener());
    }

    // True only while the overlay exists and is attached directly to _viewGroup, that is, during a
    // break; used to ignore cue points mid-break and to skip teardown in resumeContent.
    private boolean playerActive() {
        if (_frameLayout == null) {
            return false;
        } else {
            return _frameLayout.getParent() == _viewGroup;
        }
    }

    // Replaces _adPlayer with a new player bound to the same overlay and starts loading it; the
    // outcome arrives in onLoadedAds, which reads _playWhenReady.
    private void initAdPlayer() {
        _adIsPaused = false;
        _adState = AdState.LOADING;
        _adPlayer = new SpotXInlineAdPlayer(_frameLayout);
        _adPlayer.registerObserver(this);
        _adPlayer.load();
    }

    // With cue points queued, drops the head and arms _playWhenReady so the next ad starts once
    // loaded, returning true; otherwise preloads an idle player and returns false. Example: one
    // event carries two AD cue points, the first is removed in the cue handler and the second here
    // after onGroupComplete.
    private boolean resetPlayer() {
        if ( this._enqueuedAds.size() > 0 ) {
            this._enqueuedAds.remove(0);
            _playWhenReady = true;
            this.initAdPlayer();
            return true;
        } else {
            this._playWhenReady = false;
            this.initAdPlayer();
            return false;
        }
    }

    private void resumeContent() {
        _enqueuedAds.clear();

        // An unattached overlay means no break is in progress, so nothing is emitted.
        if (!playerActive()) {
            return;
        }

        // remove the ad view
        _viewGroup.removeView(_frameLayout);
        // When no cue-point event supplied an original event, a new play event flagged
        // skipCuePoints is used instead.
        if ( _origEvent == null ) {
            _origEvent = new Event("play");
            _origEvent.properties.put("skipCuePoints", true);
        }
        Map<String,Object> willResumeMap = new HashMap<String, Object>();
        willResumeMap.put("original", _origEvent);
        willResumeMap.put("skipCuePoints", true);
        // resume our content
        eventEmitter.emit("willResumeContent", willResumeMap);
    }

    // get our AdRequest
    @Override
    public SpotXRequest requestForPlayer(SpotXAdPlayer adPlayer) {
        // Every player this adapter creates, including those from resetPlayer, loads with this
        // same request.
        return _adRequest;
    }

    // queues the "AD" cue points and starts playback on the main thread
    private class OnCuePointListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // The cue point list is read on the emitter's thread; the queueing and view work run
            // on the main looper because they touch views and shared fields.
            final ArrayList<CuePoint> cuePoints = (ArrayList<CuePoint>) event.properties.get("cue_points");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Each cue-point event replaces the event handed back when content resumes.
                    _origEvent = (Event)event.properties.get("original");
                    // Only cue points whose type equals AD, ignoring case, are queued.
                    for (CuePoint cp : cuePoints) {
                        if (cp.getType().equalsIgnoreCase("AD")) {
                            _enqueuedAds.add(cp);
                        }
                    }

                    // Cue points arriving mid-break stay queued for resetPlayer; an empty queue
                    // means no AD cue point is waiting.
                    if (playerActive() || _enqueuedAds.size() == 0) {
                        return;
                    }

                    // After a failed load no break starts: the queue is dropped and adError is
                    // emitted without interrupting content.
                    if ( _adState == AdState.FAILED ) {
                        _enqueuedAds.clear();
                        eventEmitter.emit("adError");
                        return;
                    }   else {
                        eventEmitter.emit("willInterruptContent");
                    }

                    if (_frameLayout == null) {
                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        Gravity.CENTER);
                        _frameLayout = new FrameLayout(_viewGroup.getContext());
                        _frameLayout.setLayoutParams(layoutParams);
                        _frameLayout.setBackgroundColor(Color.BLACK);
                    }

                    if (_frameLayout.getParent() != _viewGroup) {
                        _viewGroup.addView(_frameLayout);
                    }

                    // Consumes the head cue point; any further AD cue points from the same event
                    // wait for resetPlayer after each group completes.
                    _enqueuedAds.remove(0);
                    // NO_PLAYER creates a player that starts on load, LOADING only arms the start,
                    // and READY starts the preloaded player at once; other states match no case.
                    switch (_adState) {
                        case NO_PLAYER:
                            _playWhenReady = true;
                            initAdPlayer();
                            break;
                        case LOADING:
                            _playWhenReady = true;
                            break;
                        case READY:
                            _adState = AdState.PLAYING;
                            _adPlayer.start();
                            break;
                    }
                }
            });

        }
    }

    // state changes from the ad player are handled on the main thread
    @Override
    public void onLoadedAds(SpotXAdPlayer adPlayer, final SpotXAdGroup group, Exception exception) {
        // Success needs a non-null group holding at least one ad; the exception argument is not
        // consulted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (group != null && group.ads.size() > 0) {
                    _adState = AdState.READY;
                    // Start only if a cue point is waiting; otherwise stay READY for the next one.
                    if (_playWhenReady) {
                        _playWhenReady = false;
                        _adState = AdState.PLAYING;
                        _adPlayer.start();
                    }
                } else {
                    // FAILED makes later cue points emit adError instead of interrupting content,
                    // and resumeContent ends any break already shown.
                    _adState = AdState.FAILED;
                    resumeContent();
                }
            }
        });
    }

    @Override
    public void onGroupStart(SpotXAdGroup adGroup) {
        eventEmitter.emit("adBreakStarted");
    }

    @Override
    public void onStart(SpotXAd ad) {
        eventEmitter.emit("adStarted");
    }

    @Override
    public void onPlay(SpotXAd ad) {
        if (_adIsPaused) {
            _adIsPaused = false;
            eventEmitter.emit("adResumed");
        }
    }

    @Override
    public void onPause(SpotXAd ad) {
        _adIsPaused = true;
        eventEmitter.emit("adPaused");
    }

    @Override
    public void onTimeUpdate(SpotXAd ad, double timeElapsed) {
        // Emitted on every time update with no elapsed time attached.
        eventEmitter.emit("adProgress");
    }

    @Override
    public void onClick(SpotXAd ad) {
    }

    @Override
    public void onComplete(SpotXAd ad) {
        eventEmitter.emit("adCompleted");
    }

    @Override
    public void onSkip(SpotXAd ad) {

    }

    @Override
    public void onUserClose(SpotXAd ad) {

    }

    @Override
    public void onError(SpotXAd ad, Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The queue is cleared first, so resetPlayer here always takes its empty branch
                // and loads an idle player. An error during playback emits adError and replaces
                // the player; any other error marks the adapter FAILED. Content resumes in both
                // cases.
                _enqueuedAds.clear();
                if (_adState == AdState.PLAYING) {
                    eventEmitter.emit("adError");
                    resetPlayer();
                } else {
                    _adState = AdState.FAILED;
                }
                resumeContent();
            }
        });
    }

    @Override
    public void onGroupComplete(SpotXAdGroup adGroup) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                eventEmitter.emit("adBreakCompleted");
                // When resetPlayer found a queued cue point, the overlay stays and the next player
                // starts once loaded; only an empty queue ends the break.
                boolean adsRemaining = resetPlayer();
                if ( !adsRemaining ) {
                    resumeContent();
                }
            }
        });
    }
}
