/*
 * Builds the ad list from the adgroup.ads JSON array, with one SpotXAd per element, and then sorts
 * it in ascending index order through SpotXAd.compareTo.
 */
package com.brarevio.v4.datamodel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object representation of a group of ads, sorted by index.
 */
public class SpotXAdGroup {

    public final ArrayList<SpotXAd> ads;

    public SpotXAdGroup(JSONObject adGroupJSON) throws JSONException {
        final JSONArray adsJSON = adGroupJSON.getJSONObject("adgroup").getJSONArray("ads");
        ads = new ArrayList<SpotXAd>();
        for (int i = 0, n = adsJSON.length(); i < n; ++i) {
            // If any ad lacks a required field, a JSONException propagates and no group is built.
            ads.add(new SpotXAd(adsJSON.getJSONObject(i)));
        }
        Collections.sort(ads);
    }
}
