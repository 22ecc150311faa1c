/*
 * Checks Common.mergeSettings and Common.insertParams together. A server extra overrides a local
 * extra with the same key, a non-string local value comes back as a string, and apikey and
 * channel_id stay out of the request's params while the other settings go in.
 */
package com.brarevio.v4.adapters.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brarevio.v4.SpotXAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void serverExtrasWinAndAllButKeysBecomeParams() throws Exception {
        Map<String, Object> local = new HashMap<String, Object>();
        // An Integer, expected back from the merge as the string "42".
        local.put("content_id", 42);
        local.put("channel_id", "local-channel");
        Map<String, String> server = new HashMap<String, String>();
        server.put("apikey", "0123456789abcdef0123456789abcdef");
        // Same key as the local channel_id, so the server value 85394 must win.
        server.put("channel_id", "85394");
        Map<String, String> settings = Common.mergeSettings(local, server);
        assertEquals("42", settings.get("content_id"));
        assertEquals("85394", settings.get("channel_id"));

        SpotXAdRequest request = new SpotXAdRequest(settings.get("apikey"));
        Common.insertParams(request, settings);
        JSONObject params = request.getParamJSON();
        assertEquals("42", params.getString("content_id"));
        // apikey was already given to the SpotXAdRequest constructor, so params must not repeat
        // it; channel_id is likewise kept out.
        assertFalse(params.has("apikey"));
        assertFalse(params.has("channel_id"));
    }
}
