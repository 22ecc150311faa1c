/*
 * Drives the GMA rewarded adapter through GmaHost and compares the callbacks it logs. A full play
 * pays the reward named in the server parameter, a skip (third argument true) withholds it, and an
 * unknown channel fails to load with code 3.
 */
package com.brarevio.v4.adapters.gma;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brarevio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hosts.GmaHost;

@RunWith(RobolectricTestRunner.class)
public class SpotXRewardedTest {
    private final Activity activity = Host.appActivity().get();

    /**
     * Builds the server parameter JSON with a fixed API key, the given channel and a reward of 5
     * coins, which comes back as "rewarded coins 5".
     */
    private static String parameter(String channel) {
        return "{\"apikey\":\"0123456789abcdef0123456789abcdef\",\"channelid\":\"" + channel
                + "\",\"reward\":{\"type\":\"coins\",\"amount\":5}}";
    }

    @Test
    public void rewardIsPaidAfterTheGroupCompletes() {
        // The reward is expected last, after closed and videoCompleted.
        assertEquals("[initialized, loaded, opened, videoStarted, closed, videoCompleted, rewarded coins 5]",
                GmaHost.run(activity, parameter("85394"), false).toString());
    }

    @Test
    public void rewardIsWithheldAfterASkip() {
        assertEquals("[initialized, loaded, opened, videoStarted, closed, videoCompleted]",
                GmaHost.run(activity, parameter("85394"), true).toString());
    }

    @Test
    public void unknownChannelFailsToLoadWithNoFill() {
        // 3 is the error code GMA defines for no fill.
        assertEquals("[initialized, failedToLoad 3]", GmaHost.run(activity, parameter("no-such-channel"), false).toString());
    }
}
