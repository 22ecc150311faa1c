package com.brarevio.v4.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object to store the player config information.
 */
public class SPXConfig {
    private JSONObject _configJSON;

    public SPXConfig(JSONObject configJSON) throws JSONException {
        _configJSON = configJSON;
    }

    /**
     * Returns true if MOAT is enabled in the config's features.
     * @return true if MOAT is enabled, false if missing.
     */
    public boolean featureMOATEnabled() {
        // A missing "features" object or a missing "moat" flag both count as disabled.
        final JSONObject featuresObj = _configJSON.optJSONObject("features");
        if (featuresObj == null) {
            return false;
        }

        return featuresObj.optBoolean("moat", false);
    }

    /**
     * Get the Partner code for the MOAT SDK. If missing, will return null.
     * @return partner code for the MOAT SDK.
     */
    public String getMoatPartnerCode()
    {
        // The null fallback means an absent key yields null rather than an empty string.
        return _configJSON.optString("moat_partner_code", null);
    }
}
