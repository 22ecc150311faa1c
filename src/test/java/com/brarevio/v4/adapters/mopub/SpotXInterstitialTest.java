/*
 * Runs the MoPub interstitial adapter through MoPubHost with server extras for a channel and
 * compares the logged callbacks. A known channel loads, shows and is dismissed, while an unknown
 * one fails with NETWORK_NO_FILL.
 */
package com.brarevio.v4.adapters.mopub;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brarevio.testing.Host;
import com.mopub.mobileads.MoPubHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpotXInterstitialTest {
    private final Activity activity = Host.appActivity().get();

    /**
     * The two extras the adapter is given: a fixed API key and the channel id, where
     * "no-such-channel" is one with no ads.
     */
    private static Map<String, String> serverExtras(String channel) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("apikey", "0123456789abcdef0123456789abcdef");
        extras.put("channel_id", channel);
        return extras;
    }

    @Test
    public void loadedShownAndDismissed() {
        assertEquals("[loaded, shown, dismissed]", MoPubHost.run(activity, serverExtras("85394")).toString());
    }

    @Test
    public void unknownChannelIsNoFill() {
        assertEquals("[failed NETWORK_NO_FILL]", MoPubHost.run(activity, serverExtras("no-such-channel")).toString());
    }
}
