package com.brarevio.v4.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object for a single ad.
 */
public class SpotXAd implements Comparable<SpotXAd> {

    /**
     * This counter is shared by all instances and numbers fallback ids from "1".
     */
    private static long _idCount = 0L;

    public final String id;
    public final long index;

    public final String vpi;

    /** The title of the creative */
    public final String title;

    /** The duration of the creative */
    public final double duration;

    /** The price of the ad */
    public final double price;

    /** The URL to the creative */
    public final String url;
    public JSONObject moatDictionary;
    public final String clickthru;

    public SpotXAd(JSONObject json) throws JSONException {
        String spxAdId = null;
        // A missing id is ignored here and replaced below.
        try { spxAdId = json.getString("id"); } catch (JSONException e) { }
        // Fall back to a locally generated id when none is supplied
        if (spxAdId == null || spxAdId.length() == 0) { spxAdId = String.valueOf(_idCount += 1); }
        id = spxAdId;
        // These fields are required, and any missing one throws JSONException. Only clickthru is
        // optional and defaults to "".
        index = json.getLong("index");
        vpi = json.getString("vpi");
        title = json.getString("title");
        duration = json.getDouble("duration");
        price = json.getDouble("price");
        url = json.getString("url");
        try {
            moatDictionary = json.getJSONObject("moatDictionary");
        } catch (Exception e) { }
        // After construction moatDictionary is never null.
        if (moatDictionary == null)
            moatDictionary = new JSONObject();
        clickthru = json.optString("clickthru");
    }

    @Override
    public int compareTo(SpotXAd o) {
        // This sorts ascending by index. For example, index 2 against 5 gives -3, so 2 comes
        // first.
        return (int)(index - o.index);
    }
}
