package com.brarevio.internal.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brarevio.R;

/**
 * Shows the page named by the URL extra in a web view with a progress bar. Back steps through page
 * history before closing.
 */
public class InAppBrowserActivity extends Activity
{
    /**
     * Intent extra key holding the address loaded in onCreate.
     */
    public final static String URL = "in_app_browser_url";

    private RelativeLayout _layout;
    private WebView _webView;
    private ProgressBar _progress;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // set the content view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inappbrowser);

        // get a reference to the root view
        _layout = (RelativeLayout) findViewById(R.id.layout);

        // get the web view
        _webView = (WebView) findViewById(R.id.webview);
        _webView.setWebViewClient(new InAppWVClient());
        _webView.setWebChromeClient(new ChromeClient());
        // JavaScript runs, but database and DOM storage stay off, so pages keep no such storage
        // here.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDatabaseEnabled(false);
        _webView.getSettings().setDomStorageEnabled(false);

        // load the url
        _webView.loadUrl(getIntent().getStringExtra(URL));

        // get the progress bar
        _progress = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Keeps navigation inside this web view.
     */
    private class InAppWVClient extends WebViewClient
    {
        /**
         * Any link the page follows is loaded in this same view rather than handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // keep the processing in this web view.
            view.loadUrl(url);

            return false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // check for a null WebView or if go back isn't possible.
        if(_webView == null)
        {
            super.onBackPressed();
        }
        else if(_webView.canGoBack())
        {
            // Back steps through page history first; the activity finishes only once there is none
            // left.
            _webView.goBack();
        }
        else
        {
            // the activity should finish.
            super.onBackPressed();

            // clear the history and cache.
            _webView.clearHistory();
            // true also deletes the on-disk cache files, not only the in-memory cache.
            _webView.clearCache(true);

            // replace the web view client with one that destroys the web view.
            _webView.setWebViewClient(new DestroyWVClient());

            // stop loading on some APIs.
            _webView.loadUrl("about:blank");

            // remove the web view from the layout.
            _layout.removeAllViews();
        }
    }

    /**
     * Destroys the webview on page finished.
     */
    private class DestroyWVClient extends WebViewClient
    {
        @Override
        public void onPageFinished(final WebView view, final String url)
        {
            super.onPageFinished(view, url);

	        // The field is nulled after destroy, so destroy runs at most once even if more pages
	        // finish.
	        if(_webView != null)
	        {
		        // destroy the web view.
		        _webView.destroy();

		        // nullify the web view.
		        _webView = null;
	        }
        }
    }

    /**
     * Handles the progress bar.
     */
    private class ChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);

            // 100 means loading is done, so the bar is hidden; any lower value shows it again.
            if(newProgress >= 100)
            {
                _progress.setVisibility(View.GONE);
            }
            else
            {
                _progress.setVisibility(View.VISIBLE);
                _progress.setProgress(newProgress);
            }
        }
    }
}
