/*
 * WebViewClient for the HTML screen. Page-finished and error events go straight to the base class,
 * and every link loads inside the same WebView.
 */
package com.solrerel.sis.login;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageLoadClient extends WebViewClient {
    // Only the first page-start event is passed on.
    private boolean pageStarted;

    PageLoadClient() {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flag is never reset, so later loads through this client skip the base call.
        if (!pageStarted) {
            pageStarted = true;
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Returning false lets the WebView load the URL itself. Both checks above throw on null
        // arguments.
        return false;
    }
}
