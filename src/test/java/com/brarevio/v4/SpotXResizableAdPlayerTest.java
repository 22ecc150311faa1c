/*
 * Checks through Robolectric that setSize(0.6f) on a SpotXResizableAdPlayer centres the ad: the
 * player's layout gives the ad 0.6 of the weight on each axis and each of the two margins around
 * it 0.2.
 */
package com.brarevio.v4;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brarevio.R;
import com.brarevio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpotXResizableAdPlayerTest {

    /**
     * Reads the LinearLayout weight of the view with the given id; the cast throws
     * ClassCastException if that view's layout params are not LinearLayout.LayoutParams.
     */
    private static float weight(View root, int id) {
        return ((LinearLayout.LayoutParams) root.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void setSizeGivesTheAdItsShareCentred() {
        FrameLayout container = Host.container(Host.appActivity().get());
        SpotXResizableAdPlayer player = new SpotXResizableAdPlayer(container);
        player.setSize(0.6f);
        Host.pump(10);

        // The player's layout is expected to be the container's first child.
        View layout = container.getChildAt(0);
        // Worked numbers: the leftover 1 - 0.6 = 0.4 is halved to 0.2 per side, across (left,
        // middle, right) and down (top, container, bottom); 1e-6 absorbs float rounding.
        assertEquals(0.2f, weight(layout, R.id.resizableAdLeft), 1e-6);
        assertEquals(0.6f, weight(layout, R.id.resizableAdMiddle), 1e-6);
        assertEquals(0.2f, weight(layout, R.id.resizableAdRight), 1e-6);
        assertEquals(0.2f, weight(layout, R.id.resizableAdTop), 1e-6);
        assertEquals(0.6f, weight(layout, R.id.resizableAdContainer), 1e-6);
        assertEquals(0.2f, weight(layout, R.id.resizableAdBottom), 1e-6);
        // A zero height with a weight makes the vertical LinearLayout size the ad container from
        // its weight alone.
        assertEquals(0, ((LinearLayout.LayoutParams) layout.findViewById(R.id.resizableAdContainer).getLayoutParams()).height);
    }
}
