// Stand-in for the remote runtime page and the ad server behind it. It answers the library's
// JSON-RPC calls, plays the ad group on a clock of its own and sends pings, events, window and OM
// messages back through the SpotXPostMessage interface, as the page's JavaScript would. Ads come
// from VAST files; settings: spotx.standin.data (the data folder), spotx.standin.speed (ad seconds
// per real second).
package runtimepage;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RuntimePage {
    public static final String TAG = "RuntimePage";
    private static final long TICK_MS = 50;
    private static final List<String> METHODS = Arrays.asList("get.config", "get.ads",
            "control.start", "control.play", "control.pause", "control.resume", "control.stop",
            "control.skip", "control.close", "set.clip", "set.visibility",
            "omid.setVendorWhitelist", "omid.didStart", "omid.didEnd");

    private final ShadowRuntimeWebView view;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final double speed = Double.parseDouble(System.getProperty("spotx.standin.speed", "10"));
    private volatile boolean pinging = true;

    private List<Vast.Ad> ads = new ArrayList<Vast.Ad>();
    private int current = -1;
    private boolean playing;
    private double time;
    private boolean skippableSent;
    private int quartilesSent;

    RuntimePage(ShadowRuntimeWebView view) {
        this.view = view;
    }

    void start() {
        thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (pinging) send(".ping", new JSONObject());
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
        thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    void stop() {
        thread.shutdownNow();
    }

    /** Stops the heartbeat, as a hung page would. */
    public void stopPinging() {
        pinging = false;
    }

    /** Sends a ping that asks the app to shut down, with a message. */
    public void sendShutdown(final String message) {
        run(new Runnable() {
            @Override
            public void run() {
                send(".ping", put(put(new JSONObject(), "shutdown", true), "message", message));
            }
        });
    }

    /** Takes the RPC out of the bridge script; answers the script, then the RPC on the page thread. */
    String evaluate(String script) {
        int at = script.indexOf("JSON.stringify(");
        if (at < 0) return "SpotXProxy.bridge call expected";
        final JSONObject rpc;
        try {
            rpc = (JSONObject) new JSONTokener(script.substring(at + "JSON.stringify(".length())).nextValue();
        } catch (JSONException | ClassCastException e) {
            return "SyntaxError: " + e.getMessage();
        }
        Log.i(TAG, "<- " + rpc);
        final String method = rpc.optString("method");
        if (!METHODS.contains(method)) return "Unknown method: " + method;
        run(new Runnable() {
            @Override
            public void run() {
                handle(method, rpc.optString("id"), rpc.optJSONObject("params"));
            }
        });
        return "SUCCESS";
    }

    void tap() {
        run(new Runnable() {
            @Override
            public void run() {
                if (!playing) return;
                Vast.Ad ad = ads.get(current);
                event(ad.id, "AdClickThru", null);
                send(".window", put(put(new JSONObject(), "event", "open"), "url", ad.clickThrough));
            }
        });
    }

    private void run(Runnable task) {
        if (!thread.isShutdown()) thread.execute(task);
    }

    private void handle(String method, String id, JSONObject params) {
        if (params == null) params = new JSONObject();
        JSONObject data = put(new JSONObject(), "data", true);
        try {
            switch (method) {
                case "get.config":
                    data = put(new JSONObject(), "data", Vast.config(channel(params)));
                    break;
                case "get.ads":
                    ads = loadAds(params.optJSONObject("params"));
                    JSONArray list = new JSONArray();
                    for (Vast.Ad ad : ads) list.put(ad.toJSON());
                    data = put(new JSONObject(), "data",
                            put(new JSONObject(), "adgroup", put(new JSONObject(), "ads", list)));
                    break;
                case "control.start":
                    if (current < 0 && !ads.isEmpty()) {
                        event("", "AdGroupStart", null);
                        begin(0);
                    }
                    break;
                case "control.pause":
                    if (playing) {
                        playing = false;
                        event(ads.get(current).id, "AdPaused", null);
                    }
                    break;
                case "control.play":
                case "control.resume":
                    if (inAd() && !playing) {
                        playing = true;
                        event(ads.get(current).id, "AdPlaying", null);
                    }
                    break;
                case "control.skip":
                    if (inAd()) {
                        end("AdSkipped");
                        JSONObject skip = params.optJSONObject("data");
                        if (skip != null && skip.optBoolean("skipAll")) endGroup();
                        else begin(current + 1);
                    }
                    break;
                case "control.stop":
                    if (inAd()) end("AdStopped");
                    endGroup();
                    break;
                case "control.close":
                    if (inAd()) end("AdUserClose");
                    endGroup();
                    break;
                default:
                    // set.clip, set.visibility and the omid.* calls are taken as they are
                    break;
            }
        } catch (Exception e) {
            send(null, put(put(new JSONObject(), "id", id),
                    "error", put(put(new JSONObject(), "code", -32000), "message", String.valueOf(e))));
            return;
        }
        reply(id, data);
    }

    private static String channel(JSONObject request) {
        JSONObject params = request.optJSONObject("params");
        return params == null ? "" : params.optString("channel_id");
    }

    private List<Vast.Ad> loadAds(JSONObject params) throws Exception {
        List<Vast.Ad> found = new ArrayList<Vast.Ad>();
        if (params == null) return found;
        JSONArray urls = params.optJSONArray("url");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                found.addAll(Vast.read(new java.net.URL(urls.getString(i)).openStream()));
            }
        } else {
            File file = new File(Vast.dataFolder(), params.optString("channel_id") + ".xml");
            if (file.isFile()) found.addAll(Vast.read(Files.newInputStream(file.toPath())));
        }
        JSONArray vpi = params.optJSONArray("vpi");
        List<Vast.Ad> accepted = new ArrayList<Vast.Ad>();
        for (Vast.Ad ad : found) {
            if (vpi == null || vpi.toString().contains("\"" + ad.vpi + "\"")) accepted.add(ad);
        }
        return accepted;
    }

    private boolean inAd() {
        return current >= 0 && current < ads.size();
    }

    private void begin(int index) {
        current = index;
        playing = false;
        time = 0;
        skippableSent = false;
        quartilesSent = 0;
        if (index >= ads.size()) {
            endGroup();
            return;
        }
        Vast.Ad ad = ads.get(index);
        send(".omid", put(put(new JSONObject(), "event", "start"), "handlerId", ad.id));
        event(ad.id, "AdStarted", null);
        if (ad.mediaUrl.isEmpty()) {
            event(ad.id, "AdError", "No MediaFile for ad " + ad.id);
            send(".omid", put(put(new JSONObject(), "event", "end"), "handlerId", ad.id));
            begin(index + 1);
            return;
        }
        event(ad.id, "AdImpression", null);
        for (String url : ad.impressions) {
            send(".window", put(put(new JSONObject(), "event", "beacon"), "url", url));
        }
        event(ad.id, "AdVideoStart", null);
        playing = true;
        event(ad.id, "AdPlaying", null);
    }

    private void tick() {
        if (!playing) return;
        Vast.Ad ad = ads.get(current);
        time = Math.min(ad.duration, time + speed * TICK_MS / 1000.0);
        event(ad.id, "AdTimeChange", time);
        String[] quartiles = {"AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile"};
        while (quartilesSent < 3 && time >= ad.duration * (quartilesSent + 1) / 4) {
            event(ad.id, quartiles[quartilesSent++], null);
        }
        if (!skippableSent && ad.skipOffset >= 0 && time >= ad.skipOffset) {
            skippableSent = true;
            event(ad.id, "AdSkippableStateChange", true);
        }
        if (time >= ad.duration) {
            end("AdVideoComplete");
            begin(current + 1);
        }
    }

    /** Ends the current ad with the given event. */
    private void end(String eventName) {
        Vast.Ad ad = ads.get(current);
        playing = false;
        event(ad.id, eventName, null);
        send(".omid", put(put(new JSONObject(), "event", "end"), "handlerId", ad.id));
    }

    private void endGroup() {
        playing = false;
        current = ads.size();
        event("", "AdGroupEnd", null);
    }

    private void event(String adId, String name, Object data) {
        JSONObject params = put(put(new JSONObject(), "id", adId), "event", name);
        if (data != null) put(params, "data", data);
        send(".event", params);
    }

    private void reply(String id, JSONObject result) {
        send(null, put(put(new JSONObject(), "id", id), "result", result));
    }

    /** Sends a request (method set) or a prepared response through the page's bridge. */
    private void send(String method, JSONObject params) {
        JSONObject message = params;
        if (method != null) {
            message = put(put(new JSONObject(), "method", method), "params", params);
        }
        put(message, "jsonrpc", "2.0");
        Log.i(TAG, "-> " + message);
        Object bridge = view.getJavascriptInterface("SpotXPostMessage");
        if (bridge == null) return;
        try {
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                if (m.getName().equals("postMessage") && m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.setAccessible(true);
                    m.invoke(bridge, message.toString());
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "bridge call failed", e);
        }
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
