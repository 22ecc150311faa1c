package com.brarevio.v4;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brarevio.internal.adplayer.SpotXAdPlayerBase;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.view.SpotXActivity;

///A class for requesting and playing full screen ads within an Activity.
public class SpotXInterstitialAdPlayer extends SpotXAdPlayerBase {
  private static String TAG = SpotXInterstitialAdPlayer.class.getName();

  public SpotXInterstitialAdPlayer() {

  }

  ///Start playback of the loaded ads.
  public void start() {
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
            // Launches only when no clickthru activity was attached through Friend.setContext. The
            // id returned by pushAd is passed in the PARCEL_PLAYER_ID extra.
            if (clickthruContext == null) {
              int playerId = SpotXActivity.pushAd(SpotXInterstitialAdPlayer.this);
              Context ctx = context.getActivity();
              Intent intent = new Intent(ctx, SpotXActivity.class);
              intent.putExtra(SpotXActivity.PARCEL_PLAYER_ID, playerId);
              ctx.startActivity(intent);
            }
          }
        }
    );
  }

  @Override
  protected View getPlayerView() {
    // Uses the root content view of the context's activity as the player view.
    return context.getActivity().findViewById(android.R.id.content);
  }

  @Override
  protected String getPlacementType() {
    return "interstitial";
  }

  @Override
  protected Size getPlayerDimensions() {
    // it will match the size of the device screen
    return new Size(0, 0);
  }
}
