/*
 * Checks how SpotXAdGroup parses an adgroup JSON. Ads are ordered by index, an ad with no id is
 * given a non-empty one, and a missing clickthru or moat data defaults to empty. One ad lacking
 * required fields makes the whole constructor throw JSONException.
 */
package com.brarevio.v4.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpotXAdGroupTest {
    /**
     * The fields each valid ad carries besides id, index and clickthru.
     */
    private static final String AD = "\"vpi\":\"mp4\",\"title\":\"t\",\"duration\":1.5,\"price\":0,\"url\":\"http://localhost/a.mp4\"";

    @Test
    public void adsAreSortedByIndexAndGetAnIdWhenTheyHaveNone() throws Exception {
        // The index-2 ad is listed first, so finding the index-1 ad at position 0 shows sorting
        // rather than input order.
        SpotXAdGroup group = new SpotXAdGroup(new JSONObject("{\"adgroup\":{\"ads\":["
                + "{\"id\":\"b\",\"index\":2," + AD + "},{\"index\":1," + AD + ",\"clickthru\":\"http://localhost/c\"}]}}"));
        assertEquals(1, group.ads.get(0).index);
        assertNotEquals("", group.ads.get(0).id);
        assertEquals("http://localhost/c", group.ads.get(0).clickthru);
        assertEquals("b", group.ads.get(1).id);
        assertEquals("", group.ads.get(1).clickthru);
        assertEquals("{}", group.ads.get(1).moatDictionary.toString());
    }

    @Test
    public void anAdWithoutARequiredFieldFailsTheGroup() throws Exception {
        try {
            // The second ad has only index and vpi, lacking title, duration, price and url.
            new SpotXAdGroup(new JSONObject("{\"adgroup\":{\"ads\":[{\"index\":1," + AD + "},{\"index\":2,\"vpi\":\"mp4\"}]}}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
