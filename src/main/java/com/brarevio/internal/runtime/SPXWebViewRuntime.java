/*
 * Runs the RPC bridge inside a WebView. Construction configures the view, starts loading the
 * runtime page and registers two JavaScript interfaces. Outgoing messages are queued in
 * _pendingMessages until the first onPageFinished, then posted through _handler to _sendRPC, which
 * evaluates a script against the page's bridge. Messages from the page arrive on the JavaScript
 * interface, are parsed and posted to the same handler, which hands them to the observers.
 * Navigations are never followed but are reported as ".window" open events, and close detaches and
 * blanks the view.
 */
package com.brarevio.internal.runtime;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarevio.internal.SPXContext;
import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.web.DefaultWebChromeClient;
import com.brarevio.internal.utility.web.JavascriptEvaluator;
import com.brarevio.v4.exceptions.SPXException;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SPXWebViewRuntime extends SPXRuntime implements Handler.Callback {
    private static final String TAG = SPXWebViewRuntime.class.getSimpleName();
    /**
     * Handler message codes, which only need to differ from each other.
     */
    private static final int _MSG_HANDLE_RPC = 0xf00d;
    private static final int _MSG_SEND_RPC = 0xfeed;

    private class LogInterface {
        @android.webkit.JavascriptInterface
        public void postMessage(String message) {
            SPXLog.d(TAG, message);
        }
    }

    private class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void postMessage(String data) {
            SPXRpc rpc = SPXRpc.parse(data);

            // JavaScript interface calls arrive on a WebView-owned thread, so the parsed message
            // goes through _handler and observers run on the runtime's looper thread.
            Message message = _handler.obtainMessage(_MSG_HANDLE_RPC);
            message.obj = rpc;
            _handler.sendMessage(message);
        }
    }

    /**
     * False until the first onPageFinished, and while false, postMessage queues instead of
     * sending.
     */
    private boolean _isLoaded;
    private String _userAgent;
    private final WebView _webview;
    private final ArrayDeque<SPXRpc> _pendingMessages;
    private final Handler _handler;
    private JavascriptEvaluator _js;


    public SPXWebViewRuntime(SPXContext ctx) {
        this(new WebView(ctx.getActivity()));
    }

    public SPXWebViewRuntime(WebView webview) {
        _webview = webview;
        _isLoaded = false;
        _pendingMessages = new ArrayDeque<SPXRpc>();
        configure(webview);
        // Handler(Callback) binds to the constructing thread's Looper, so incoming dispatch and
        // _sendRPC both run on that thread.
        _handler = new Handler(this);
    }

    public WebView getWebView() {
        return _webview;
    }

    private void configure(WebView webview) {
        // Configure the web view
        webview.setWebChromeClient(new DefaultWebChromeClient(TAG));
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkLoads(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Allow mixed http/https media content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                _isLoaded = true;

                // Each message is replayed through postMessage now that _isLoaded is true, so it
                // is posted to the handler in the order it was queued.
                for (SPXRpc message : _pendingMessages) {
                    postMessage(message);
                }

                _pendingMessages.clear();
            }

            // Returning true keeps the WebView on the runtime page. The URL reaches observers
            // directly, not through _handler, as params {"event":"open","url":url}, and the
            // navigation is still blocked if building the JSON fails.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Treat any navigation as a click-thru and report it as a window "open" event
                JSONObject params = new JSONObject();
                try {
                    params.put("event", "open");
                    params.put("url", url);
                    SPXRpc event = new SPXRpc(".window", params);
                    SPXWebViewRuntime.super.onMessage(event, null);
                } catch (JSONException e) {
                    SPXLog.d(TAG, "Failed to build clickthru JSON");
                }
                return true;
            }
        });

        // resumeTimers applies to all WebViews in the process and restarts JavaScript timers that
        // were paused.
        webview.resumeTimers();

        Map<String, String> httpHeaders = new HashMap<String, String>();
        webview.loadUrl(SPXHTMLEndpoint, httpHeaders);
        _js = JavascriptEvaluator.create(webview);

        webview.addJavascriptInterface(new JavascriptInterface(), "SpotXPostMessage");
        webview.addJavascriptInterface(new LogInterface(), "SpotXLog");

        // Read once after configuration and cached for getUserAgent.
        _userAgent = settings.getUserAgentString();
    }

    @Override
    public String getUserAgent() {
        return _userAgent;
    }

    @Override
    public void postMessage(final SPXRpc message) {
        // Every send after load goes through _handler, so _sendRPC runs on the handler's thread
        // whichever thread calls this.
        if (!_isLoaded) {
            _pendingMessages.add(message);
        } else {
            _handler.obtainMessage(_MSG_SEND_RPC, message).sendToTarget();
        }
    }

    @Override
    public void close() {
        // Remove the WebViewClient, then load about:blank. This will "gracefully" stop any
        // running JS and request for further HTML. After that, pull ourselves out of the
        // parent heirarchy.
        _webview.setWebViewClient(null);
        _webview.stopLoading();
        _webview.loadUrl("about:blank");

        ViewGroup vg = (ViewGroup) _webview.getParent();
        if (vg != null) {
            vg.removeView(_webview);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case _MSG_HANDLE_RPC:
                super.onMessage((SPXRpc)msg.obj, null);
                break;
            case _MSG_SEND_RPC:
                _sendRPC((SPXRpc)msg.obj);
                break;
        }
        return true;
    }

    private void _sendRPC(final SPXRpc msg) {
        // msg.toString() is spliced in as a JavaScript expression, and JSON.stringify turns it
        // back into a string. For a toString of {"a":1}, the script is
        // window.SpotXProxy.bridge.onMessage(JSON.stringify({"a":1}));.
        String script = String.format(
                Locale.US,
                "window.SpotXProxy.bridge.onMessage(JSON.stringify(%s));",
                msg.toString()
            );

        // A non-null SPXException means evaluation failed, and the outgoing msg is then handed to
        // observers along with that error. A null value dispatches nothing.
        _js.eval(script, new ValueCallback<SPXException>() {
            @Override
            public void onReceiveValue(SPXException value) {
                if (value != null) {
                    // Try and dispatch back to the initiator if possible
                    SPXWebViewRuntime.super.onMessage(msg, value);
                }
            }
        });
    }
}
