package com.brarevio.v4;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///A builder class for requests that the developer will make against the SpotX ad video delivery servers.
/////The class abstraction allows for a valid HTTP POST to be designated from within.
/////class SpotXRequest is an abstract class so other types can inherit without specifying powers not inherent in the Core: such as making a VPAID request.
public class SpotXAdRequest extends SpotXRequest {
  /**
   * Three separate key spaces. A put replaces any earlier value under the same key in that map
   * only, whatever its type.
   */
  private HashMap<String, Value> _paramDict = new HashMap<>();
  private HashMap<String, Value> _customDict = new HashMap<>();
  private HashMap<String, Value> _playbackDict = new HashMap<>();

  public SpotXAdRequest() {
    this(null);
  }

  public SpotXAdRequest(String apiKey) {
    super(apiKey);
  }

  public void putParam(String key, String value) {
    _paramDict.put(key, new Value(value));
  }

  public void putParam(String key, long value) {
    _paramDict.put(key, new Value(value));
  }

  public void putParam(String key, boolean value) {
    _paramDict.put(key, new Value(value));
  }

  public void putParam(String key, List<String> value) {
    _paramDict.put(key, new Value(value));
  }

  public void putCustom(String key, String value) {
    _customDict.put(key, new Value(value));
  }

  public void putCustom(String key, long value) {
    _customDict.put(key, new Value(value));
  }

  public void putCustom(String key, boolean value) {
    _customDict.put(key, new Value(value));
  }

  public void putCustom(String key, List<String> value) {
    _customDict.put(key, new Value(value));
  }

  public void putPlayback(String key, String value) {
    _playbackDict.put(key, new Value(value));
  }

  public void putPlayback(String key, long value) {
    _playbackDict.put(key, new Value(value));
  }

  public void putPlayback(String key, boolean value) {
    _playbackDict.put(key, new Value(value));
  }

  public void putPlayback(String key, List<String> value) {
    _playbackDict.put(key, new Value(value));
  }

  @Override
  public JSONObject getParamJSON() throws JSONException {
    JSONObject paramJSON = _getJSON(_paramDict);
    // channel_id is written after the params, so it overrides a param put under that key. A null
    // channel leaves the key out.
    paramJSON.put("channel_id", channel);
    return paramJSON;
  }

  @Override
  public JSONObject getCustomJSON() throws JSONException {
    return _getJSON(_customDict);
  }

  @Override
  public JSONObject getPlaybackJSON() throws JSONException {
    return _getJSON(_playbackDict);
  }

  private JSONObject _getJSON(HashMap<String, Value> dict) throws JSONException {
    JSONObject result = new JSONObject();
    Iterator<Map.Entry<String, Value>> iter = dict.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Value> entry = iter.next();
      String key = entry.getKey();
      Value value = entry.getValue();
      // An entry with both fields null is skipped, e.g. putParam("k", (String) null).
      if (value.single != null) {
        result.put(key, value.single);
      } else if (value.array != null) {
        // The list is wrapped only at serialization time, so changes made later to the caller's
        // list appear in the JSON.
        result.put(key, new JSONArray(value.array));
      }
    }
    return result;
  }

  /**
   * Each constructor sets exactly one field. single holds a String, Long or Boolean after
   * autoboxing.
   */
  private class Value {
    public Object single;
    public List<String> array;

    public Value(Object single) {
      this.single = single;
      this.array = null;
    }

    public Value(List<String> array) {
      this.single = null;
      this.array = array;
    }
  }

  ///Specify a SpotX channel ID for targeting, if your use case demands it.
  public String channel;
}
