package com.brarevio.internal.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brarevio.internal.runtime.SPXWebViewRuntime;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.HashMap;

/**
 * An activity used to display a single ad player.
 * The ad player is injected using the pushAd method.
 */
public class SpotXActivity extends Activity implements SpotXAdPlayer.Observer, SpotXAdPlayer.SkippabilityObserver {
    /**
     * Started with an intent whose PARCEL_PLAYER_ID extra is an id from pushAd. Without a stored
     * player for that id, the activity finishes at once.
     */
    public static final String TAG = SpotXActivity.class.getSimpleName();

    /**
     * Used to store the ad player in the intent extras.
     */
    public static final String PARCEL_PLAYER_ID = "adPlayer";

    /**
     * Used for temporary storage of ad players.
     */
    private static final HashMap<Integer, SpotXAdPlayer> _ads = new HashMap<Integer, SpotXAdPlayer>();

    /**
     * The ad id counter.
     */
    private static int _adId = 0;

    /**
     * The enclosing view group.
     */
    private FrameLayout _layout;

    /**
     * The web view runtime.
     */
    private SPXWebViewRuntime _runtime;

    /**
     * The web view that will display the ad.
     */
    private WebView _webView;

    /**
     * The ad player.
     */
    private SpotXAdPlayer _player;

    /**
     * Whether the ad is skippable, default is false.
     */
    private boolean _isSkippable = false;

    /**
     * Stores an ad player for the activity to pick up.
     *
     * @param player The ad player to play in the activity.
     * @return The id of the ad player.
     */
    public static int pushAd(final SpotXAdPlayer player) {
        // The static map and counter have no locking. This check, together with onCreate running
        // on the main thread, keeps all access on one thread. Ids are pre-incremented, so the
        // first is 1 and never the -1 default read in onCreate.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(
                    "SpotXActivity.pushAd must be called from the main thread!");
        }

        // temporarily store the ad in the activity
        _ads.put(++_adId, player);

        // return the id.
        return _adId;
    }

    /**
     * Called when the activity is being created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // call the super
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the platform rejects window features once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // see if we need to do initialization
        if (_player == null) {
            // get the ad
            Integer adId = getIntent().getIntExtra(PARCEL_PLAYER_ID, -1);
            // An id can be picked up only once. It is removed below, so a second launch with the
            // same id finds nothing and finishes.
            _player = _ads.get(adId);
            if (_player == null) {
                // Finishing inside onCreate goes straight to onDestroy. onStart, onResume and
                // onPause, which use _player without a null check, therefore don't run, and
                // _layout stays null.
                finish();
                return;
            } else {
                // remove the ad from storage to prevent memory leaks.
                _ads.remove(adId);
            }

            // get the runtime
            _runtime = SpotXAdPlayer.friend(this).getRuntime(_player);
            // The web view belongs to the runtime and may still sit in an earlier activity's
            // layout.
            _webView = _runtime.getWebView();

            // attach to the player
            SpotXAdPlayer.friend(this).setContext(_player, this);
            // Of the observer callbacks below, only onError and onGroupComplete act; both close
            // the activity.
            _player.registerObserver(this);
        }

        // setup the layout
        _layout = new FrameLayout(this);

        // move the view from the last activity to the new activity, if it has a parent
        ViewGroup parent = (ViewGroup) _webView.getParent();
        // A view can have only one parent, and addView throws if it still has one.
        if (parent != null) {
            parent.removeView(_webView);
        }

        // attach the view.
        _layout.addView(_webView);
        _webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // set the layout into view
        setContentView(_layout);
    }

    /**
     * Called when activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SpotXAdPlayer.friend(this).setVisibility(_player, true);
        SpotXAdPlayer.friend(this).onViewReady(_player);
    }

    /**
     * Called when activity signals it will pause.
     */
    @Override
    protected void onPause() {
        super.onPause();

        _player.pause();
    }

    /**
     * Called when activity resumes from a pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        _player.resume();
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // remove all the views from the layout; it is null when no ad player was found.
        if (_layout != null) {
            // Detaching here leaves the runtime's web view free to be added to another parent.
            _layout.removeAllViews();
        }
        // Detaches from the player, which may outlive this activity.
        if (_player != null) {
            _player.unregisterObserver(this);
            SpotXAdPlayer.friend(this).setContext(_player, null);
        }
    }

    /**
     * Called when the view should be discarded.
     */
    @Override
    public void onBackPressed() {
        // Back is ignored until the ad reports it can be skipped. super is never called, so back
        // alone never closes the activity.
        if (_isSkippable)
            _player.skipAll();
    }

    /**
     * Intercepts back press to avoid it going down to the webview.
     *
     * @param keyCode
     * @param event
     * @return True if the key press should not be passed down the tree, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes to onBackPressed. Every key, handled or not, returns false.
            case KeyEvent.KEYCODE_BACK: {
                onBackPressed();
                break;
            }
            default: {
                return false;
            }
        }

        return false;
    }

    /**
     * Called when the configuration changes.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // call the super
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public SpotXRequest requestForPlayer(SpotXAdPlayer adPlayer) {
        return null;
    }

    @Override
    public void onLoadedAds(SpotXAdPlayer adPlayer, SpotXAdGroup adGroup, Exception e) {
        // do nothing.
    }

    @Override
    public void onGroupStart(SpotXAdGroup adGroup) {
        // do nothing.
    }

    @Override
    public void onStart(SpotXAd ad) {
        // do nothing.
    }

    @Override
    public void onPlay(SpotXAd ad) {
        // do nothing.
    }

    @Override
    public void onPause(SpotXAd ad) {
        // do nothing.
    }

    @Override
    public void onTimeUpdate(SpotXAd ad, double currentTime) {
        // do nothing.
    }

    @Override
    public void onClick(SpotXAd ad) {
        // do nothing.
    }

    @Override
    public void onComplete(SpotXAd ad) {
        // do nothing.
    }

    @Override
    public void onSkip(SpotXAd ad) {
        // do nothing.
    }

    @Override
    public void onUserClose(SpotXAd ad) {
        // do nothing.
    }

    /**
     * Set before finishing, so a back press that arrives before the activity is gone calls
     * skipAll.
     */
    @Override
    public void onError(SpotXAd ad, Exception exception) {
        // mark as skippable.
        _isSkippable = true;

        // close the activity.
        finish();
    }

    @Override
    public void onGroupComplete(SpotXAdGroup adGroup) {
        // close the activity.
        finish();
    }

    /**
     * This callback may arrive off the main thread. Posting keeps _isSkippable written on the
     * thread where onBackPressed reads it.
     */
    @Override
    public void onSkippableStateChange(SpotXAd ad, final boolean isSkippable) {
        // handle the skippable state
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _isSkippable = isSkippable;
            }
        });
    }
}
