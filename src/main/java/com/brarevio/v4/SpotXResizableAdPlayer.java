/*
 * Wraps the inline player in an inflated layout where spacer views surround the ad frame, so the
 * ad's share of the host FrameLayout can be scaled. Construction inflates that layout into the
 * caller's container and points adContainer at the inner frame; setSize later reweights the
 * spacers and frame on the main thread.
 */
package com.brarevio.v4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brarevio.R;
import com.brarevio.internal.utility.Util;

public class SpotXResizableAdPlayer extends SpotXInlineAdPlayer {
  private View _left;
  private View _middle;
  private View _right;

  private View _top;
  private View _bottom;

  public SpotXResizableAdPlayer(FrameLayout container) {
    containerActivity = Util.getActivityFromContext(container.getContext());
    setup(container);
  }

  public SpotXResizableAdPlayer(FrameLayout container, Activity activity) {
    containerActivity = activity;
    setup(container);
  }

  private void setup(FrameLayout container) {
    Context context = container.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent, then attached explicitly on the next line.
    LinearLayout inflatedLayout = (LinearLayout) inflater.inflate(R.layout.adplayer_resizable, null, false);
    container.addView(inflatedLayout);

    _left = inflatedLayout.findViewById(R.id.resizableAdLeft);
    _middle = inflatedLayout.findViewById(R.id.resizableAdMiddle);
    _right = inflatedLayout.findViewById(R.id.resizableAdRight);
    _top = inflatedLayout.findViewById(R.id.resizableAdTop);
    _bottom = inflatedLayout.findViewById(R.id.resizableAdBottom);
    // Repointing adContainer makes the inherited start() place the player views in this inner
    // frame instead of the caller's container.
    adContainer = (FrameLayout) inflatedLayout.findViewById(R.id.resizableAdContainer);
  }

  public void setSize(final float size) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // size is the fraction of each axis the ad fills; for 0.6, margin is 0.2, so the weights
        // 0.2, 0.6 and 0.2 sum to 1.
        float margin = (1 - size) / 2;
        float percentRemaining = size;
        _left.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, margin));
        _middle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percentRemaining));
        _right.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, margin));

        // The vertical axis uses the same weights, with zero height so the weight sets it.
        _top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, margin));
        adContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, percentRemaining));
        _bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, margin));
      }
    });
  }
}
