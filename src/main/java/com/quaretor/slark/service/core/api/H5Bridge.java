package com.quaretor.slark.service.core.api;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Sends answers and events to a page's script, always on the main thread.
 */
public class H5Bridge {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final WebView webView;

    public H5Bridge(WebView webView) {
        this.webView = webView;
    }

    /** Fires the document event {@code event} with {@code data} as its data; callers pass no callback. */
    public void sendDataWarpToWeb(String event, JSONObject data, H5CallBack callback) {
        // The event name and data are written as JSON literals; null data gives e.data=null.
        String js = "(function(){var e=document.createEvent('Events');e.initEvent("
                + JSON.toJSONString(event) + ",false,false);e.data=" + JSON.toJSONString(data)
                + ";document.dispatchEvent(e);})();";
        evaluate(js);
    }

    /** Answers the call {@code callbackId} of the page. */
    public void sendToWeb(String callbackId, JSONObject result) {
        // The guard skips the call when the page has no SlarkJSBridge, and the answer is then
        // dropped silently.
        evaluate("window.SlarkJSBridge&&window.SlarkJSBridge._invokeJS(" + JSON.toJSONString(callbackId)
                + "," + JSON.toJSONString(result) + ");");
    }

    private void evaluate(String js) {
        // evaluateJavascript must run on the main thread, so every call is posted there, even from
        // the main thread.
        MAIN.post(() -> webView.evaluateJavascript(js, null));
    }
}
