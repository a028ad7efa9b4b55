package com.quaretor.slark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaretor.component.permission.model.PermissionActivity;
import com.quaretor.slark.impl.core.ui.H5Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Plays a page's script in the tests: calls actions through H5Activity's JavaScript interface and reads what comes back. */
public class PageDriver {

    public final ActivityController<H5Activity> controller;
    public final H5Activity activity;
    /**
     * Callback ids run cb1, cb2, and so on. lastCallbackId gives cb0 before any call.
     */
    private int calls;

    public PageDriver(String url) {
        this(new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", url));
    }

    private PageDriver(Intent intent) {
        // setup() takes the activity through create, start and resume, so the page has loaded.
        controller = Robolectric.buildActivity(H5Activity.class, intent).setup();
        activity = controller.get();
    }

    /** Starts the app from its launcher with the consent given, and drives the start page it opens. */
    public static PageDriver fromAppStart() {
        // Consent is stored first so the launcher goes straight on to its start page. Only the
        // Intent it starts is needed, so the launcher is torn down.
        com.priratro.delivery.utils.SpUtil.setKeyAgreed(true);
        Robolectric.buildActivity(com.priratro.delivery.view.InitActivity.class).setup().pause().stop().destroy();
        return new PageDriver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Calls the action with {"paraments": the JSON text of paraments}, as the app's pages do. */
    public String callWith(String action, Object paraments) {
        JSONObject param = new JSONObject();
        // A String is passed as it is. Anything else is turned into JSON text first.
        param.put("paraments", paraments instanceof String ? paraments : JSON.toJSONString(paraments));
        return call(action, param);
    }

    public String lastCallbackId() {
        return "cb" + calls;
    }

    public WebView webView() {
        return ReflectionHelpers.getField(activity, "webView");
    }

    /** Calls the action as the page's script would, and returns the callback id used. */
    public String call(String action, JSONObject param) {
        String callbackId = "cb" + (++calls);
        // A null param reaches the activity as null, not as the text "null".
        activity.call(action, param == null ? null : param.toJSONString(), callbackId);
        idle();
        return callbackId;
    }

    /** The permission screen that the app's last request started, with its system request made for these permissions. */
    public static PermissionActivity askedPermission(String... permissions) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // The permissions must match the request in content and order.
        assertArrayEquals(permissions, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        return screen;
    }

    /** The rider's answer on the permission screen, as the system hands it on; the answer then holds for the app. */
    public static void answer(PermissionActivity screen, int result, String... permissions) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // This clears the flag that the system's dispatch would clear, so the screen can ask again
        // later.
        ReflectionHelpers.setField(screen, "mHasCurrentPermissionsRequest", false);
        screen.onRequestPermissionsResult(1, permissions, results);
        idle();
    }

    /** The rider allows what the app's last request asked for. */
    public static void grantAsked(String... permissions) {
        answer(askedPermission(permissions), PackageManager.PERMISSION_GRANTED, permissions);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // The limit is 10 s of wall time. The looper is idled before each check, with 20 ms sleeps
        // between checks.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last script the app ran in the page. */
    public String lastScript() {
        idle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** The answer to the call {@code callbackId}, or null when the last script is not that answer. */
    public JSONObject answer(String callbackId) {
        String js = lastScript();
        // The callback id is JSON-quoted exactly as the bridge call writes it.
        String prefix = "window.SlarkJSBridge&&window.SlarkJSBridge._invokeJS(" + JSON.toJSONString(callbackId) + ",";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        // The two characters after the JSON, which close the call, are dropped.
        return JSON.parseObject(js.substring(prefix.length(), js.length() - 2));
    }

    /** The data of the last document event, if the last script fired {@code event}. */
    public JSONObject event(String event) {
        String js = lastScript();
        String marker = "e.initEvent(" + JSON.toJSONString(event) + ",false,false);e.data=";
        // With no script there is no event, so null is returned.
        int at = js == null ? -1 : js.indexOf(marker);
        if (at < 0) {
            return null;
        }
        String rest = js.substring(at + marker.length());
        // The event data ends where the dispatch statement begins.
        return JSON.parseObject(rest.substring(0, rest.indexOf(";document.dispatchEvent")));
    }
}
