/*
 * Hosts one page in a WebView and connects it to the container service. Script calls arrive
 * through call on a WebView thread and are moved to the main thread. There they are parsed and
 * passed to the service's dispatch, together with a BridgeContext tied to the call's callback id.
 * Answers go back through the page's bridge. The screen's page joins the shared session at
 * creation and leaves it at destruction, and activity results are forwarded to the result manager.
 */
package com.quaretor.slark.impl.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaretor.slark.impl.core.H5ServiceImpl;
import com.quaretor.slark.impl.core.Slark;
import com.quaretor.slark.service.core.activity.H5ActivityResultManager;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;
import com.quaretor.slark.service.core.api.H5Page;

/**
 * The screen that hosts a page. The page's script calls the app through
 * {@code SlarkBridge.call(action, paramJson, callbackId)}; answers come back through
 * {@code SlarkJSBridge._invokeJS(callbackId, result)}, events as document events.
 */
public class H5Activity extends AppCompatActivity {

    /**
     * The global name under which the page's script reaches call.
     */
    public static final String JS_INTERFACE = "SlarkBridge";
    private WebView webView;
    private H5Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // Script must be enabled for the bridge to work; DOM storage lets pages use localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface, here just call, are exposed to the page's
        // script.
        webView.addJavascriptInterface(this, JS_INTERFACE);
        // Extras are null when the screen is started without any; an empty bundle keeps the url
        // lookup from failing.
        Bundle params = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        page = new H5Page(webView);
        // Makes this page the session's top page until onDestroy removes it.
        Slark.getService().getTopSession().addPage(page);
        String url = params.getString("url");
        // Without a url the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @JavascriptInterface
    public void call(String action, String param, String callbackId) {
        // Bridge methods run on a WebView background thread; handling moves to the main thread so
        // that plugins can work with views and the activity.
        runOnUiThread(() -> {
            H5BridgeContext context = new BridgeContext(callbackId);
            JSONObject json;
            try {
                // A null or empty param means no arguments; anything else must parse as a JSON
                // object.
                json = param == null || param.isEmpty() ? new JSONObject() : JSON.parseObject(param);
            } catch (RuntimeException e) {
                // A malformed param is answered with error code 2 and never reaches a plugin.
                context.sendError(new H5Event(action, null, this), H5Event.Error.INVALID_PARAM);
                return;
            }
            ((H5ServiceImpl) Slark.getService()).dispatch(new H5Event(action, json, this), context);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to every listener, and each listener must check requestCode itself.
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; the screen closes only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Once this page is removed, the session's top page is the previous screen's page, or null
        // when no other page is open.
        Slark.getService().getTopSession().removePage(page);
        ((H5ServiceImpl) Slark.getService()).releasePlugins();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Answers one script call; each call gets its own instance, keyed by the callback id the
     * script passed.
     */
    private class BridgeContext implements H5BridgeContext {
        private final String callbackId;

        BridgeContext(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public boolean sendBridgeResult(JSONObject result) {
            // Always reports success, because the answer is only posted to the main thread and run
            // as script later.
            page.getBridge().sendToWeb(callbackId, result);
            return true;
        }

        @Override
        public boolean sendError(H5Event event, H5Event.Error error) {
            JSONObject result = new JSONObject();
            result.put("error", error.getCode());
            // For an unknown action foo the message reads "NOT_FOUND: foo".
            result.put("errorMessage", error.name() + ": " + event.getAction());
            return sendBridgeResult(result);
        }
    }
}
