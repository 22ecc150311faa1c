/*
 * Tests that the library reports OMID sessions to the runtime page. With a one-domain vendor
 * whitelist set, a group of two ads is played to the end. The omid RPCs in the page log are then
 * reduced to "method params" strings. They must be exactly the whitelist call followed by one
 * didStart/didEnd pair per ad, in play order.
 */
package com.brarevio.internal.runtime;

import static org.junit.Assert.assertEquals;

import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPXOmidAdapterTest {

    @After
    public void clearWhitelist() {
        // The whitelist is a static field on SpotX, so it is reset after each test to keep it out
        // of later tests in the same JVM.
        SpotX.omidVendorWhitelist = new String[]{};
    }

    @Test
    public void oneSessionPerAdStartsAndFinishes() {
        SpotX.omidVendorWhitelist = new String[]{"verification.localhost"};
        final RecordingObserver observer = new RecordingObserver(Host.channelRequest("85394"));
        Host.loadInline(Host.container(Host.appActivity().get()), observer).start();
        Host.pumpUntil("group complete", () -> observer.has("groupComplete"));
        // groupComplete alone is not taken as proof that the second ad's didEnd is logged, so the
        // test waits for that too.
        Host.pumpUntil("last didEnd", () -> Host.pageLog().toString().contains("omid.didEnd\",\"params\":{\"handlerId\":\"standin-ad-2\""));

        List<String> omid = new ArrayList<String>();
        for (String line : Host.pageLog()) {
            // Keeps only log lines that start with "<- " and name an omid method.
            if (line.startsWith("<- ") && line.contains("\"method\":\"omid.")) {
                // Example: a line ending in
                // "method":"omid.didStart","params":{"handlerId":"standin-ad-1"}} becomes
                // omid.didStart {"handlerId":"standin-ad-1"}. This only works when params directly
                // follows method and the line ends with the closing brace.
                omid.add(line.replaceAll(".*\"method\":\"([^\"]+)\",\"params\":(\\{.*\\})\\}$", "$1 $2"));
            }
        }
        assertEquals("[omid.setVendorWhitelist {\"domains\":[\"verification.localhost\"]}, "
                + "omid.didStart {\"handlerId\":\"standin-ad-1\"}, omid.didEnd {\"handlerId\":\"standin-ad-1\"}, "
                + "omid.didStart {\"handlerId\":\"standin-ad-2\"}, omid.didEnd {\"handlerId\":\"standin-ad-2\"}]", omid.toString());
    }
}
