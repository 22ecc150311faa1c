package com.brarevio.v4.adapters.mopub;

import com.brarevio.v4.SpotXAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the MoPub adapters.
 */
public class Common {
    /**
     * Merges the local and server extras into one map of strings. A key in both takes the
     * server's value.
     */
    public static Map<String, String> mergeSettings(Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Map<String, String> settings = new HashMap<String, String>();
        if (localExtras != null) {
            for (Map.Entry<String, Object> entry : localExtras.entrySet()) {
                settings.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (serverExtras != null) {
            settings.putAll(serverExtras);
        }
        return settings;
    }

    /**
     * Puts every setting but apikey and channel_id on the request as a param.
     */
    public static void insertParams(SpotXAdRequest request, Map<String, String> settings) {
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("apikey") && !key.equals("channel_id")) {
                request.putParam(key, entry.getValue());
            }
        }
    }
}
