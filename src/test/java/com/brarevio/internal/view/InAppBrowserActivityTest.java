/*
 * Checks InAppBrowserActivity's back button. While the WebView has history, back steps through it
 * and the activity stays open. Once history runs out, back finishes the activity, clears the
 * WebView's history and cache, loads about:blank and removes the view from its layout.
 */
package com.brarevio.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarevio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {

    /**
     * Passes the URL under InAppBrowserActivity.URL, and setup runs the activity through create,
     * start and resume.
     */
    private static InAppBrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class)
                .putExtra(InAppBrowserActivity.URL, url);
        return Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlAndBackWalksHistoryThenCloses() {
        InAppBrowserActivity browser = open("http://localhost/landing");
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals("http://localhost/landing", shadowOf(webView).getLastLoadedUrl());

        // With history available, one back press calls goBack once and does not finish.
        shadowOf(webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // With no history left, back finishes the activity and tears the WebView down.
        shadowOf(webView).setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // The layout ends with no children, so the WebView has been detached.
        assertEquals(0, ((ViewGroup) browser.findViewById(R.id.layout)).getChildCount());
    }
}
