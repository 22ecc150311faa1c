package com.brarevio.v4;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

///A basic class that other request priorities can inherit from.
/////The obvious example is a VPAIDRequest, which would allow the user to specify a few more params that the core player won't utilize for VPAID handling.
/////Enables a few SDK internal methods to accept multiple types of incoming requests, such as ad requests versus VPAID requests.
abstract public class SpotXRequest {
  public final String apiKey;

  protected SpotXRequest(String apiKey) {
    // A null key, or one whose length is not 32, is replaced by a placeholder and a warning is
    // logged. The null test must come before length().
    if (apiKey == "" || apiKey == null || apiKey.length() != 32) {
      //no valid api key was set.
      String tag = "SpotXRequest";
      this.apiKey = "apikey-" + "default";
      Log.w(tag, SpotX.noApiKeyMessage);
    } else {
      this.apiKey = apiKey;
    }
  }

  abstract public JSONObject getParamJSON() throws JSONException;

  abstract public JSONObject getCustomJSON() throws JSONException;

  abstract public JSONObject getPlaybackJSON() throws JSONException;

  /**
   * Plain public fields: placementType stays null and both sizes stay 0 until they are assigned.
   */
  public String placementType;
  public int playerWidth;
  public int playerHeight;
}
