package com.brarevio.internal.adplayer.beacons;

import com.brarevio.internal.utility.SPXLog;

import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Fires one GET to the URL and returns the HTTP status code as text, or "---" if the request
 * fails.
 */
public class Beacon implements Callable<String> {
    //region Properties
    private URL _url;
    private String _ua;
    //endregion

    //region Object Life Cycle
    public Beacon(URL url, String useragent) {
        _url = url;
        _ua = useragent;
    }
    //endregion

    //region Callable<String> Implementation
    @Override
    public String call() throws Exception {
        // Get existing cookie handler and make sure that system defaults are not used
        CookieHandler cookieHandler;
        HttpURLConnection conn;
        // Beacons run side by side on the pool; one at a time clears and restores the default, so
        // none reads the cleared default and keeps it cleared.
        synchronized (Beacon.class) {
            try {
                cookieHandler = CookieHandler.getDefault();
                // The process-wide default handler is cleared only while the connection is
                // created, so that connection gets no default cookie handling; it is restored
                // just below.
                CookieHandler.setDefault(null);
            } catch (SecurityException ex) {
                // If a security manager blocks access, nothing is cleared, so nothing is restored
                // afterwards.
                cookieHandler = null;
            }

            conn = (HttpURLConnection) _url.openConnection();

            // Restore the previous cookie handler
            if (cookieHandler != null) CookieHandler.setDefault(cookieHandler);
        }
        String response = "---";

        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", _ua);
        conn.setRequestProperty("X-Device-User-Agent", System.getProperty("http.agent"));

        try {
            // Reading the status code is what sends the request.
            response = String.valueOf(conn.getResponseCode());

            // write response for debugging
            SPXLog.d("BeaconPool", "Fire Beacon response: " + response);
        } catch (Exception ex) {
            // Failures are ignored; the placeholder response is returned
        } finally {
            conn.disconnect();
        }
        return response;
    }
    //endregion
}
