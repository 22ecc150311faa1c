package com.brarevio.v4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brarevio.internal.adplayer.SpotXAdPlayerBase;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.Util;
import com.brarevio.internal.view.SpotXContainerView;

///A player specification that is designed for a "bring your own" view scenario.
public class SpotXInlineAdPlayer extends SpotXAdPlayerBase {
  private static final String TAG = SpotXInlineAdPlayer.class.getSimpleName();
  /////The reference to the user provided view that houses the player's graphical content
  protected FrameLayout adContainer;
  protected Activity containerActivity;
  protected SpotXContainerView spxContainer;

  /**
   * Leaves container and activity null for subclasses that assign them themselves, as
   * SpotXResizableAdPlayer does.
   */
  protected SpotXInlineAdPlayer() {
    adContainer = null;
    containerActivity = null;
  }

  ///Provide a container the player can embed itself in.
  public SpotXInlineAdPlayer(FrameLayout container) {
    adContainer = container;
    // get activity from context
    containerActivity = Util.getActivityFromContext(container.getContext());
    // Fails at construction when the view's context leads to no Activity. The two-argument
    // constructor skips this lookup.
    if (containerActivity == null) {
      throw new RuntimeException("Cannot find activity from given FrameLayout. Try using SpotXInlineAdPlayer(FrameLayout container, Activity activity).");
    }
  }

  public SpotXInlineAdPlayer(FrameLayout container, Activity activity) {
    adContainer = container;
    containerActivity = activity;
  }

  ///Request a SpotXAdGroup for the given SpotXRequest.
  public void load() {
    load(containerActivity);
  }

  ///Start playback of the loaded ads.
  public void start() {
    // A player plays one group once. A start with no loaded group, or a repeated start, only logs
    // a warning.
    if (adGroup == null) {
      SPXLog.w(TAG, "Ignoring attempt to start AdPlayer with no ads available.");
      return;
    }
    if (started) {
      SPXLog.w(TAG, "Ignoring secondary call to start(). Player objects must not be re-used.");
      return;
    }

    // Set before posting, so a second start() that arrives before the runnable runs is still
    // rejected.
    started = true;
    // post a runnable to the main thread to prevent exception "Only the original thread that created a view hierarchy can touch its views."
    new Handler(Looper.getMainLooper()).post(
        new Runnable() {
          @Override
          public void run() {
            // The container view is created once. It is added before the web view, so the web view
            // is drawn on top of it in the FrameLayout.
            if (spxContainer == null) {
              spxContainer = new SpotXContainerView(adContainer.getContext(), SpotXInlineAdPlayer.this);
              adContainer.addView(spxContainer);
              // add the web view to the parent
              try {
                View adView = runtime.getWebView();
                // remove from the parent if an existing parent exists
                ViewGroup existingParent = (ViewGroup) adView.getParent();
                // A View may have only one parent, and addView on a view that still has a parent
                // throws IllegalStateException.
                if (existingParent != null) {
                  existingParent.removeView(adView);
                }
                // add the web view to the parent
                adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                adContainer.addView(adView);
              } catch (Exception e) {
                Log.w("SpotXInlineAdPlayer", e.getMessage());
              }
            }
          }
        }
    );
  }

  @Override
  protected View getPlayerView() {
    return spxContainer;
  }

  @Override
  protected String getPlacementType() {
    return "inline";
  }

  @Override
  protected Size getPlayerDimensions() {
    // Reports 0x0 when no container is set.
    if (adContainer == null) {
      return new Size(0, 0);
    }

    // Reads the current layout size, which is 0x0 until the container has been laid out.
    return new Size(adContainer.getWidth(), adContainer.getHeight());
  }
}
