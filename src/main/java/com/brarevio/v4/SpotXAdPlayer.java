package com.brarevio.v4;

import android.app.Activity;
import android.database.Observable;

import com.brarevio.internal.SPXContext;
import com.brarevio.internal.runtime.SPXAdDumper;
import com.brarevio.internal.runtime.SPXWebViewRuntime;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.SPXMoatTracker;
import com.brarevio.internal.view.SpotXActivity;
import com.brarevio.internal.view.SpotXContainerView;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

///Used by the player to push events to a callback implementer.
@SuppressWarnings({"SameParameterValue", "unused"})
abstract public class SpotXAdPlayer extends Observable<SpotXAdPlayer.Observer> {
  /////Reference to the context this player is attached to.
  protected SPXContext context;
  /////Reference to the clickthru browser that clicking this player will open.
  protected Activity clickthruContext;
  /////Reference to the player's embedded web view container object.
  protected SPXWebViewRuntime runtime;
  /////Reference to the player's AdDumper (if enabled).
  protected SPXAdDumper dumper;
  /////Reference to the player's OM AdSession tracker (if enabled).
  protected SPXMoatTracker moatTracker;

  public SpotXAdPlayer() {
  }

  ///Listen for core or extension-level events
  public interface Observer {
    /////onLoadedAds fires when the player faithfully receives an ad group response from the server.
    ////@param sender The SpotXAdPlayer instance that fired the request, for reuse.
    ////@param group The ad group object that get loaded, for easy access.
    ////@param error The resulting error, if it exists.
    ////@see SpotXAdGroup
    void onLoadedAds(SpotXAdPlayer sender, SpotXAdGroup group, Exception error);

    /**
     * Asks the observer for the request this player should send. sender identifies which player is
     * asking.
     */
    SpotXRequest requestForPlayer(SpotXAdPlayer sender);

    /////onGroupStart fires when the player begins playing a group of ads.
    ////@param group The ad group object that get loaded, for easy access.
    ////@see SpotXAdGroup
    void onGroupStart(SpotXAdGroup group);

    /////onGroupComplete fires when the player completes (or skips) the last ad in a group of ads.
    ////@param group The ad group object that get loaded, for easy access.
    ////@see SpotXAdGroup
    void onGroupComplete(SpotXAdGroup group);

    void onStart(SpotXAd ad);

    void onComplete(SpotXAd ad);

    void onPlay(SpotXAd ad);

    void onPause(SpotXAd ad);

    void onSkip(SpotXAd ad);

    void onUserClose(SpotXAd ad);

    /////onTimeUpdate fires as playback progresses.
    ////@param ad The ad that was being played.
    ////@param currentTime The amount of time that has elapsed within the ad.
    ////@see SpotXAdGroup
    void onTimeUpdate(SpotXAd ad, double currentTime);

    void onError(SpotXAd ad, Exception error);

    void onClick(SpotXAd ad);
  }

  ///Notify an observer about a skippable state change
  public interface SkippabilityObserver {
    /**
     * skippable is the new skippable state of ad, reported when that state changes.
     */
    void onSkippableStateChange(SpotXAd ad, boolean skippable);
  }

  //allow the container a reference to call back and load the ad
  //allow the container a reference for an event response context

  final private static Friend accessor = new Friend();

  // Both overloads return the same shared Friend. The parameter type limits callers to code
  // holding a SpotXActivity or SpotXContainerView, and the argument's value is never read.
  static public final Friend friend(SpotXActivity activity) {
    return accessor;
  }

  static public final Friend friend(SpotXContainerView containerView) {
    return accessor;
  }

  /**
   * A component friend class that gives the container view access to this instance and vice-versa
   */
  public static class Friend {
    /**
     * private constructor to avoid detecting a default constructor
     */
    private Friend() {
    }

    /**
     * get the SPX context
     *
     * @return SPX context
     */
    public SPXContext getContext(SpotXAdPlayer adPlayer) {
      return adPlayer.context;
    }

    /**
     * Get the runtime object for the ad player level
     *
     * @return runtime object
     */
    public SPXWebViewRuntime getRuntime(SpotXAdPlayer adPlayer) {
      return adPlayer.runtime;
    }

    /**
     * set the UI context
     *
     * @param clickThruContext UI context
     */
    public void setContext(SpotXAdPlayer adPlayer, Activity clickThruContext) {
      // Once this is set, SpotXInterstitialAdPlayer.start no longer launches SpotXActivity,
      // because that launch only runs while clickthruContext is null.
      adPlayer.clickthruContext = clickThruContext;
    }

    /**
     * handle the view ready event
     */
    public void onViewReady(SpotXAdPlayer adPlayer) {
      // Forwards to the protected hook so the container view can reach it from another package.
      adPlayer.onViewReady();
    }

    /**
     * hide the ad player view
     *
     * @param isVisible indicator whether ad player view should be hidden
     */
    public void setVisibility(SpotXAdPlayer adPlayer, boolean isVisible) {
      adPlayer.setVisibility(isVisible);
    }
  }

  ///Indicate to the client that the player is ready and set the app view.
  /////////Items like the close button, etc. will be inserted at this point.
  protected abstract void onViewReady();

  /**
   * Hide the ad player view
   *
   * @param isVisible indicator whether ad player view should be hidden
   */
  protected abstract void setVisibility(boolean isVisible);

  ///Request a SpotXAdGroup for the given activity.
  /////@param activity The activity the player is attached to.
  abstract public void load(Activity activity);

  ///Start playback of the loaded ads.
  /////New instances are required if starting a new group of ads.
  abstract public void start();

  ///Instruct the player to play the current ad.
  /////Ads will play automatically by default in the embedded player, but will need the play event sent from the app in certian circumstances.
  abstract public void play();

  ///Instruct the player to pause the current ad
  abstract public void pause();

  ///Instruct the player to stop the current ad.
  /////If a client desires to keep the group loaded, clients should call start if new content is required.
  abstract public void stop();

  ///Instruct the player to kill all loaded ads.
  abstract public void close();

  ///Instruct the player to jump to the next ad.
  abstract public void skip();

  ///Skip the rest of the ads in the group
  abstract public void skipAll();

  ///Instruct the player to resume ad playback.
  abstract public void resume();

  /////Opener and closer templateURL setters
  abstract public void setSeparationClipOpener(String opener);

  abstract public void setSeparationClipCloser(String closer);

  abstract public void setSeparationClipBumper(String bumper);

  // runtime must already be set. The focus flag goes to the embedded web view, not to any
  // container view.
  public void setFocusable(boolean focusable) {
    runtime.getWebView().setFocusable(focusable);
  }

  ///The AdEvent enum lists out the potential events that a SpotXAdHandler might be aware of.
  /////Not all events are issued by the player in every configuration type.
  public enum AdEvent {
    /**
     * Each constant carries the event name used in event strings. toString returns that name, and
     * ADUNKNOWN is what fromString falls back to.
     */
    ADUNKNOWN("AdUnknown"),
    ADLOADED("AdLoaded"),
    ADSTARTED("AdStarted"),
    ADSTOPPED("AdStopped"),
    ADSKIPPED("AdSkipped"),
    ADIMPRESSION("AdImpression"),
    ADVIDEOSTART("AdVideoStart"),
    ADVIDEOFIRSTQUARTILE("AdVideoFirstQuartile"),
    ADVIDEOMIDPOINT("AdVideoMidpoint"),
    ADVIDEOTHIRDQUARTILE("AdVideoThirdQuartile"),
    ADVIDEOCOMPLETE("AdVideoComplete"),
    ADUSERCLOSE("AdUserClose"),
    ADPAUSED("AdPaused"),
    ADPLAYING("AdPlaying"),
    ADLINEARCHANGE("AdLinearChange"),
    ADEXPANDEDCHANGE("AdExpandedChange"),
    ADINTERACTION("AdInteraction"),
    ADVOLUMECHANGE("AdVolumeChange"),
    ADCLICKTHRU("AdClickThru"),
    ADLOG("AdLog"),
    ADSIZECHANGE("AdSizeChange"),
    ADTIMECHANGE("AdTimeChange"),
    ADGROUPSTART("AdGroupStart"),
    ADGROUPEND("AdGroupEnd"),
    ADERROR("AdError"),
    ADSKIPPABLESTATECHANGE("AdSkippableStateChange");

    private final String _name;

    AdEvent(String name) {
      this._name = name;
    }

    @Override
    public String toString() {
      return _name;
    }

    /**
     * Scans values() comparing names case-insensitively, so "adloaded" and "AdLoaded" both give
     * ADLOADED. A null or unmatched string is logged and gives ADUNKNOWN instead of throwing.
     */
    public static AdEvent fromString(String string) {
      for (AdEvent result : values()) {
        if (result._name.equalsIgnoreCase(string)) {
          return result;
        }
      }
      SPXLog.d("AdEvent", "Unknown event: " + string);
      return ADUNKNOWN;
    }
  }
}
