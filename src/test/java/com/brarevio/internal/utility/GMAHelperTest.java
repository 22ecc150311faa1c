/*
 * Checks how GMAHelper.requestForJSON turns a JSON configuration into a SpotXAdRequest. Without a
 * usable channelid it returns null. Otherwise apikey and channelid become fields, and the param,
 * custom and playback objects land in their own sections of the request.
 */
package com.brarevio.internal.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brarevio.v4.SpotXAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GMAHelperTest {

    @Test
    public void missingChannelGivesNoRequest() throws Exception {
        // Both an object with no channelid key and one whose channelid is the empty string give
        // null.
        assertNull(GMAHelper.requestForJSON("test", new JSONObject("{\"apikey\":\"k\"}")));
        assertNull(GMAHelper.requestForJSON("test", new JSONObject("{\"channelid\":\"\"}")));
    }

    @Test
    public void typedValuesAreRoutedToTheirSections() throws Exception {
        SpotXAdRequest request = GMAHelper.requestForJSON("test", new JSONObject(
                "{\"apikey\":\"0123456789abcdef0123456789abcdef\",\"channelid\":\"85394\","
                + "\"param\":{\"s\":\"x\",\"n\":2.9,\"b\":true,\"a\":[\"p\",1],\"o\":{}},"
                + "\"custom\":{\"genre\":[\"news\"]},\"playback\":{\"autoplay\":false}}"));
        assertEquals("0123456789abcdef0123456789abcdef", request.apiKey);
        assertEquals("85394", request.channel);
        JSONObject params = request.getParamJSON();
        assertEquals("x", params.get("s"));
        // The double 2.9 comes back as the long 2, not 3, so the fraction is dropped rather than
        // rounded.
        assertEquals(2L, params.get("n"));
        assertEquals(true, params.get("b"));
        // Array elements come back as strings: the number 1 reads as "1".
        assertEquals("[\"p\",\"1\"]", params.get("a").toString());
        // A nested object under param is left out of the params entirely.
        assertEquals(false, params.has("o"));
        assertEquals("{\"genre\":[\"news\"]}", request.getCustomJSON().toString());
        assertEquals("{\"autoplay\":false}", request.getPlaybackJSON().toString());
    }
}
