/*
 * Zeroes the page's top and bottom safe-area CSS variables from native code through the held
 * WebView.
 */
package com.app.android.ui;

import android.webkit.WebView;

public class SafeAreaManager {

    private final WebView webView;

    public SafeAreaManager(WebView webView) {
        this.webView = webView;
    }

    /**
     * Sets the top and bottom safe-area CSS variables of the page to zero.
     */
    public void applySafeArea() {
        if (webView == null) return;

        // Posting queues the scripts on the WebView's UI thread, as evaluateJavascript requires,
        // so applySafeArea can be called from any thread.
        webView.post(() -> {
            webView.evaluateJavascript(
                    "document.documentElement.style.setProperty('--safe-area-top', '0px')",
                    null
            );
            webView.evaluateJavascript(
                    "document.documentElement.style.setProperty('--safe-area-bottom', '0px')",
                    null
            );
        });
    }
}
