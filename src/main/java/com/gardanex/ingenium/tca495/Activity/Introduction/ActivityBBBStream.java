/*
 * Shows a full-screen WebView with JavaScript on and loads the address getStreamUrl gives. Here
 * that address is the serverUrl extra as passed; ActivityLiveStream overrides it to build a room
 * address.
 */
package com.gardanex.ingenium.tca495.Activity.Introduction;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityBBBStream extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links and redirects would leave the WebView for another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getStreamUrl());
    }

    protected String getStreamUrl() {
        return getIntent().getStringExtra("serverUrl");
    }
}
