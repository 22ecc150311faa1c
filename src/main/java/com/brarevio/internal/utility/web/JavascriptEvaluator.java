package com.brarevio.internal.utility.web;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXRpcException;

public class JavascriptEvaluator {
    private final WebView _webview;

    private JavascriptEvaluator(WebView webView) {
        _webview = webView;
    }

    /**
     * Creates a javascript evaluator for the specified Web View.
     * @param webView the view in which the javascript will be evaluated in context.
     * @return an evaluator for the given Web View.
     */
    public static JavascriptEvaluator create(WebView webView) {
        return new JavascriptEvaluator(webView);
    }

    /**
     * @param js The javascript to be evaluated in the web view
     * @param resultCallback to receive a valid exception, or null if evaluation completed successfully
     */
    public void eval(String js, final ValueCallback<SPXException> resultCallback) {
        // The script runs inside a function. A thrown error's message is returned; otherwise
        // 'SUCCESS'. A top-level return in js ends the function early, and its value is reported
        // instead.
        String evalAndReturnResult = String.format(
            "(function(){ try { %s } catch(e) { return e.message;} return 'SUCCESS'; })()", js
        );

        // This is called when Android returns valid String output.
        _webview.evaluateJavascript(evalAndReturnResult, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Remove leading/trailing quotes.
                value = value.replaceFirst("^\"", "");
                value = value.replaceFirst("\"$", "");

                // Any value other than exactly SUCCESS becomes an SPXRpcException with that value
                // as its message. This includes "null" for a non-string result.
                if (value != null && value.equals("SUCCESS")) {
                    resultCallback.onReceiveValue(null);
                } else {
                    Throwable cause = (value != null ? new Throwable(value) : null);
                    resultCallback.onReceiveValue(new SPXRpcException(cause));
                 }
            }
        });
    }
}
