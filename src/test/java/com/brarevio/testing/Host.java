package com.brarevio.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInlineAdPlayer;
import com.brarevio.v4.SpotXInterstitialAdPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import runtimepage.RuntimePage;
import runtimepage.ShadowRuntimeWebView;

/** The app's part in the tests: an activity with a FrameLayout, and a main looper kept running. */
public final class Host {
    private Host() {}

    public static ActivityController<Activity> appActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().setContentView(new FrameLayout(controller.get()));
        return controller;
    }

    public static FrameLayout container(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FrameLayout) return (FrameLayout) content.getChildAt(i);
        }
        throw new AssertionError("no FrameLayout in the activity");
    }

    public static SpotXAdRequest channelRequest(String channel) {
        SpotXAdRequest request = new SpotXAdRequest("0123456789abcdef0123456789abcdef");
        request.channel = channel;
        return request;
    }

    /** An inline player in the container, loaded for the observer's request. */
    public static SpotXInlineAdPlayer loadInline(FrameLayout container, final RecordingObserver observer) {
        SpotXInlineAdPlayer player = new SpotXInlineAdPlayer(container);
        player.registerObserver(observer);
        player.load();
        pumpUntil("onLoadedAds", () -> observer.has("loaded"));
        return player;
    }

    /** An interstitial player, loaded for the observer's request. */
    public static SpotXInterstitialAdPlayer loadInterstitial(Activity activity, final RecordingObserver observer) {
        SpotXInterstitialAdPlayer player = new SpotXInterstitialAdPlayer();
        player.registerObserver(observer);
        player.load(activity);
        pumpUntil("onLoadedAds", () -> observer.has("loaded"));
        return player;
    }

    /** Runs the main looper, in step with real time, until the condition holds. */
    public static void pumpUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
                pump(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity the library asked for, as Android would. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The runtime's web view, found in the activity's views as an app would see it. */
    public static WebView runtimeWebView(View root) {
        if (root instanceof WebView && page((WebView) root) != null) return (WebView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = runtimeWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static RuntimePage page(WebView webView) {
        return ((ShadowRuntimeWebView) Shadow.extract(webView)).getPage();
    }

    /** A tap on the view: a touch that goes down and ends on it. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** What crossed the bridge, as the stand-in page logged it ("<- " received, "-> " sent). */
    public static List<String> pageLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RuntimePage.TAG)) lines.add(item.msg);
        return lines;
    }

    /** The first RPC the page received for the method, or null when none came. */
    public static JSONObject pageReceived(String method) {
        for (String line : pageLog()) {
            if (line.startsWith("<- ") && line.contains("\"method\":\"" + method + "\"")) {
                try {
                    return new JSONObject(line.substring(3));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    public static boolean pageGot(String method) {
        return pageReceived(method) != null;
    }
}
