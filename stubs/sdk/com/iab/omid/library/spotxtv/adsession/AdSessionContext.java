// Stand-in for the OM SDK's session context (not served here): an HTML context over a web view.
package com.iab.omid.library.spotxtv.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and web view are required");
        }
        return new AdSessionContext(partner, webView, customReferenceData);
    }
}
