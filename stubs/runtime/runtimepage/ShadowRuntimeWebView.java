// Stand-in for the remote runtime page: a Robolectric shadow of android.webkit.WebView that runs a
// RuntimePage whenever the library's runtime endpoint is loaded. Registered in robolectric.properties.
package runtimepage;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brarevio.internal.runtime.SPXRuntime;

import org.json.JSONObject;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@Implements(WebView.class)
public class ShadowRuntimeWebView extends ShadowWebView {
    private RuntimePage page;

    /** The page running in this web view, or null when none is loaded. */
    public RuntimePage getPage() {
        return page;
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (page != null) {
            page.stop();
            page = null;
        }
        if (SPXRuntime.SPXHTMLEndpoint.equals(url)) {
            page = new RuntimePage(this);
            page.start();
            // as a finished load would: onPageStarted and onPageFinished on the main looper
            performSuccessfulPageLoadClientCallbacks();
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String value = page == null ? "SpotXProxy is not defined" : page.evaluate(script);
        final String result = JSONObject.quote(value);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(result);
                }
            });
        }
    }

    /** A touch that ends on the web view is a tap on the ad. */
    @Filter
    @Override
    protected void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (page != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            page.tap();
        }
    }
}
