package com.quaretor.slark.service.core.api;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

/**
 * A page shown in a WebView of an H5 screen.
 */
public class H5Page {

    private final FragmentActivity activity;
    private final WebView webView;
    private final Bundle params;
    private final H5Bridge bridge;

    public H5Page(FragmentActivity activity, WebView webView, Bundle params) {
        this.activity = activity;
        this.webView = webView;
        this.params = params;
        this.bridge = new H5Bridge(webView);
    }

    public H5Bridge getBridge() {
        return bridge;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public Bundle getParams() {
        return params;
    }
}
