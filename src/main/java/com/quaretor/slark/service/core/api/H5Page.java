package com.quaretor.slark.service.core.api;

import android.webkit.WebView;

/**
 * A page shown in a WebView of an H5 screen.
 */
public class H5Page {

    private final H5Bridge bridge;

    public H5Page(WebView webView) {
        // One bridge per page, tied to this WebView for the page's whole life.
        this.bridge = new H5Bridge(webView);
    }

    public H5Bridge getBridge() {
        return bridge;
    }
}
