/*
 * Builds a SpotXAdRequest from a JSON configuration object. A non-empty "channelid" is required,
 * otherwise null is returned, while "apikey" is optional and may stay null. The optional objects
 * "param", "custom" and "playback" are then copied key by key into putParam, putCustom and
 * putPlayback. Arrays become string lists and numbers become longs.
 */
package com.brarevio.internal.utility;

import com.brarevio.v4.SpotXAdRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMAHelper {
    public static SpotXAdRequest requestForJSON(String classTag, JSONObject json) {
        // Derive the API key and channel ID from the incoming JSON.
        String apiKey = null, channelId=null;
        // getString throws when a key is absent, and the exception is swallowed so the variable
        // keeps null.
        try { apiKey = json.getString("apikey"); } catch (JSONException ex) {}
        try { channelId = json.getString("channelid"); } catch (JSONException ex) {}
        // An empty channel ID is rejected just like a missing one.
        if (channelId==null || channelId.length() == 0) {
            SPXLog.d(classTag, "Unable to fetch channel ID from JSON");
            return null;
        }

        // Construct an ad request
        SpotXAdRequest request = new SpotXAdRequest(apiKey);
        request.channel = channelId;

        // Copy in any optional parts we happen to have
        try {
            // If "param" is absent or not an object, getJSONObject throws and the whole section is
            // skipped. Keys already copied stay on the request.
            JSONObject paramDict = json.getJSONObject("param");
            Iterator<String> i = paramDict.keys();
            while (i.hasNext()) {
                String key = i.next();
                Object value = paramDict.get(key);
                // JSONArray is tested first. Values of any other type, such as nested objects, are
                // dropped silently.
                if (value instanceof JSONArray) {
                    request.putParam(key, stringListFromJSON((JSONArray) value));
                } else if (value instanceof String) {
                    request.putParam(key, (String) value);
                } else if (value instanceof Boolean) {
                    request.putParam(key, (Boolean) value);
                } else if (value instanceof Number) {
                    // longValue truncates fractional numbers, so 2.9 becomes 2.
                    request.putParam(key, ((Number) value).longValue());
                }
            }
        } catch (JSONException e) {}

        // Same pattern as the "param" block, routed to putCustom.
        try {
            JSONObject customDict = json.getJSONObject("custom");
            Iterator<String> i = customDict.keys();
            while (i.hasNext()) {
                String key = i.next();
                Object value = customDict.get(key);
                if (value instanceof JSONArray) {
                    request.putCustom(key, stringListFromJSON((JSONArray) value));
                } else if (value instanceof String) {
                    request.putCustom(key, (String) value);
                } else if (value instanceof Boolean) {
                    request.putCustom(key, (Boolean) value);
                } else if (value instanceof Number) {
                    request.putCustom(key, ((Number) value).longValue());
                }
            }
        } catch (JSONException e) {}

        // Same pattern again, routed to putPlayback.
        try {
            JSONObject playbackDict = json.getJSONObject("playback");
            Iterator<String> i = playbackDict.keys();
            while (i.hasNext()) {
                String key = i.next();
                Object value = playbackDict.get(key);
                if (value instanceof JSONArray) {
                    request.putPlayback(key, stringListFromJSON((JSONArray) value));
                } else if (value instanceof String) {
                    request.putPlayback(key, (String) value);
                } else if (value instanceof Boolean) {
                    request.putPlayback(key, (Boolean) value);
                } else if (value instanceof Number) {
                    request.putPlayback(key, ((Number) value).longValue());
                }
            }
        } catch (JSONException e) {}

        return request;
    }

    /**
     * Elements that getString fails on are left out, so the list can be shorter than the array and
     * indexes need not line up.
     */
    private static ArrayList<String> stringListFromJSON(JSONArray array) {
        ArrayList<String> res = new ArrayList<String>();
        int length = array.length();
        for (int i=0; i<length; i++) {
            String v = null;

            try {
                v = array.getString(i);
            } catch (JSONException e) {}

            if (v != null) {
                res.add(v);
            }
        }
        return res;
    }
}
