/*
 * Tests the JSON the library sends to the runtime page for get.ads and get.config. The first test
 * sets every input it can and checks where each lands in the sent request. Those inputs are a
 * location permission, a last known location, IAB consent preferences, and request params, custom
 * values and playback values. The second test leaves these unset and checks that geo and gdpr are
 * left out. It also checks that player size defaults to the inline container's size, or to the
 * screen for an interstitial, in density-independent units. A shadow geocoder applies to the whole
 * class, so a located device resolves to a country.
 */
package com.brarevio.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.brarevio.internal.utility.location.DefaultLocationManagerTest;
import com.brarevio.testing.Host;
import com.brarevio.testing.RecordingObserver;
import com.brarevio.v4.SpotXAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DefaultLocationManagerTest.BerlinGeocoder.class)
public class SPXAdDumperTest {

    /**
     * Fails the test when the page never received the method; otherwise returns the RPC's "params"
     * object. That object holds its own nested "params" alongside custom, playback, app and
     * device.
     */
    private static JSONObject sentRequest(String method) throws Exception {
        JSONObject rpc = Host.pageReceived(method);
        if (rpc == null) throw new AssertionError(method + " not sent");
        return rpc.getJSONObject("params");
    }

    @Test
    public void getAdsCarriesParamsSizesPlaybackAppAndDevice() throws Exception {
        Activity app = Host.appActivity().get();
        // Without the granted permission and a last known passive location, the request carries no
        // coordinates, as the second test shows.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location berlin = new Location(LocationManager.PASSIVE_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.40);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, berlin);
        // commit writes synchronously, so the consent keys are in place before the load reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABConsent_SubjectToGDPR", "1")
                .putString("IABConsent_ConsentString", "BOEFEAyOEFEAyAHABDENAI4AAAB9vABAASA").commit();
        SpotXAdRequest request = Host.channelRequest("85394");
        request.putParam("content_id", "c1");
        request.putCustom("player_width", 400);
        request.putCustom("player_height", 300);
        request.putCustom("genre", Arrays.asList("news", "sports"));
        request.putPlayback("autoplay", true);
        Host.loadInline(Host.container(app), new RecordingObserver(request));

        JSONObject sent = sentRequest("get.ads");
        assertEquals("0123456789abcdef0123456789abcdef", sent.getString("apikey"));
        // The nested params carry channel, content id, placement, platform, vpi and the consent
        // values.
        JSONObject params = sent.getJSONObject("params");
        assertEquals("85394", params.getString("channel_id"));
        assertEquals("c1", params.getString("content_id"));
        assertEquals("inline", params.getString("placement_type"));
        assertEquals("android", params.getString("platform_type"));
        // vpi must list exactly these three values in this order.
        assertEquals("[\"mp4\",\"tvjs\",\"vpaid_js\"]", params.getJSONArray("vpi").toString());
        assertEquals("1", params.getString("regs[gdpr]"));
        assertEquals("BOEFEAyOEFEAyAHABDENAI4AAAB9vABAASA", params.getString("user[consent]"));
        JSONObject custom = sent.getJSONObject("custom");
        assertEquals(400, custom.getInt("player_width"));
        assertEquals(300, custom.getInt("player_height"));
        assertEquals("[\"news\",\"sports\"]", custom.getJSONArray("genre").toString());
        assertTrue(sent.getJSONObject("playback").getBoolean("autoplay"));
        // The playback block carries the device id type alongside the caller's autoplay flag.
        assertEquals("sessionid", sent.getJSONObject("playback").getString("device[ifatype]"));
        JSONObject appBlock = sent.getJSONObject("app");
        assertEquals(app.getPackageName(), appBlock.getString("bundle"));
        assertEquals("4.5.0", appBlock.getJSONObject("ext").getJSONObject("spotxsdk").getString("ver"));
        // The app's uid and id must match.
        assertEquals(appBlock.getString("uid"), appBlock.getString("id"));
        JSONObject device = sent.getJSONObject("device");
        // 36 characters is the length of a UUID in its standard hyphenated string form.
        assertEquals(36, device.getString("ifa").length());
        assertEquals("Android", device.getString("os"));
        assertFalse(device.getString("ua").isEmpty());
        // Worked example: lat 52.52 and lon 13.40 set above serialize as 52.52 and 13.4. The
        // country comes from the class's shadow geocoder, and keys appear in the order shown.
        assertEquals("{\"country\":\"DE\",\"lat\":52.52,\"lon\":13.4,\"type\":1}", device.getJSONObject("geo").toString());
        // get.config must carry the same nested params as get.ads.
        assertEquals(sent.getJSONObject("params").toString(), sentRequest("get.config").getJSONObject("params").toString());
    }

    @Test
    public void playerSizeComesFromTheContainerOrElseTheScreen() throws Exception {
        Activity app = Host.appActivity().get();
        android.widget.FrameLayout container = Host.container(app);
        Host.loadInline(container, new RecordingObserver(Host.channelRequest("85394")));
        JSONObject sent = sentRequest("get.ads");
        // isNull is true both when "lat" is absent and when it is JSON null.
        assertTrue(sent.getJSONObject("device").getJSONObject("geo").isNull("lat"));
        // With no consent preferences, the gdpr key is left out entirely.
        assertFalse(sent.getJSONObject("params").has("regs[gdpr]"));
        JSONObject custom = sent.getJSONObject("custom");
        float density = app.getResources().getDisplayMetrics().density;
        // The width is in dp, truncated: a 1080 px container at density 3.0 would give 360.
        assertEquals((int) (container.getWidth() / density), custom.getInt("player_width"));
        assertEquals((int) (container.getHeight() / density), custom.getInt("player_height"));

        org.robolectric.shadows.ShadowLog.clear();
        Host.loadInterstitial(app, new RecordingObserver(Host.channelRequest("85394")));
        custom = sentRequest("get.ads").getJSONObject("custom");
        android.util.DisplayMetrics screen = new android.util.DisplayMetrics();
        app.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // An interstitial has no container, so its size is the full screen's pixels divided by
        // screen density.
        assertEquals((int) (screen.widthPixels / screen.density), custom.getInt("player_width"));
        assertEquals((int) (screen.heightPixels / screen.density), custom.getInt("player_height"));
    }
}
