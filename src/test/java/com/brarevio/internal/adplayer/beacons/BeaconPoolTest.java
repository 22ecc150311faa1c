/*
 * Tests the beacon path and the shared BeaconPool. The first test starts a loopback HTTP server
 * that records each hit on /impression, then writes a one-ad VAST file whose Impression URL points
 * at it. It loads and starts an inline player and waits for the first hit. The hit must be a GET
 * for that URL carrying the runtime web view's User-Agent. The second test requires TLS to be
 * available and shared() to return the same instance each time.
 */
package com.brarevio.internal.adplayer.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotXInlineAdPlayer;
import com.brarevio.v4.SpotXVastRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BeaconPoolTest {

    @Test
    public void impressionBeaconIsAGetWithTheRuntimeUserAgent() throws Exception {
        final List<String> hits = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/impression", exchange -> {
            // Each hit is recorded as "method URI user-agent", for example "GET /impression?ad=v1
            // " followed by the agent string.
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // A 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // The chosen port is read back from the bound address to build the beacon URL.
            String impression = "http://localhost:" + server.getAddress().getPort() + "/impression?ad=v1";
            File vast = File.createTempFile("vast", ".xml");
            vast.deleteOnExit();
            Files.write(vast.toPath(), ("<VAST version=\"3.0\"><Ad id=\"v1\"><InLine><AdTitle>Vast one</AdTitle>"
                    + "<Impression>" + impression + "</Impression><Creatives><Creative><Linear><Duration>00:00:02</Duration>"
                    + "<MediaFiles><MediaFile type=\"video/mp4\">http://localhost/v1.mp4</MediaFile></MediaFiles>"
                    + "</Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
            SpotXVastRequest request = new SpotXVastRequest();
            request.addUrl(vast.toURI().toString());

            Activity app = Host.appActivity().get();
            FrameLayout container = Host.container(app);
            final RecordingObserver observer = new RecordingObserver(request);
            SpotXInlineAdPlayer player = Host.loadInline(container, observer);
            // Asserted straight after loadInline, so the VAST must already be parsed into the
            // group when it returns.
            assertEquals("v1", observer.group.ads.get(0).id);
            // The expected agent is read from the runtime web view's settings before playback
            // starts.
            String userAgent = Host.runtimeWebView(app.findViewById(android.R.id.content)).getSettings().getUserAgentString();
            player.start();
            Host.pumpUntil("impression beacon", () -> !hits.isEmpty());
            assertEquals("GET /impression?ad=v1 " + userAgent, hits.get(0));
        } finally {
            // Stopping in finally frees the port even when an assert fails; 0 means no grace
            // period.
            server.stop(0);
        }
    }

    @Test
    public void tlsIsAvailable() {
        assertTrue(BeaconPool.shared().isTLSAvailable());
        // Reference equality: shared() must hand back the same object on every call.
        assertTrue(BeaconPool.shared() == BeaconPool.shared());
    }
}
