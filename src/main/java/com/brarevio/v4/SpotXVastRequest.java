package com.brarevio.v4;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///A builder class for requests that the developer will make against the SpotX ad video delivery servers.
/////The class abstraction allows for a valid HTTP POST to be designated from within.
/////class SpotXRequest is an abstract class so other types can inherit without specifying powers not inherent in the Core: such as making a VPAID request.
public class SpotXVastRequest extends SpotXRequest {
  /**
   * Keeps insertion order and does not remove duplicates. The whole list is sent as the "url"
   * array.
   */
  private ArrayList<String> _urls = new ArrayList<>();

  public SpotXVastRequest() {
    this(null);
  }

  public SpotXVastRequest(String apiKey) {
    super(apiKey);
  }

  public void addUrl(String vastUrl) {
    _urls.add(vastUrl);
  }

  public void addUrls(String... vastUrls) {
    // The varargs form wraps the array and hands it to the List form.
    addUrls(Arrays.asList(vastUrls));
  }

  public void addUrls(List<String> vastUrls) {
    _urls.addAll(vastUrls);
  }

  @Override
  public JSONObject getParamJSON() throws JSONException {
    JSONObject paramJSON = new JSONObject();
    paramJSON.put("url", new JSONArray(_urls));
    return paramJSON;
  }

  @Override
  public JSONObject getCustomJSON() {
    return new JSONObject();
  }

  @Override
  public JSONObject getPlaybackJSON() {
    return new JSONObject();
  }
}
