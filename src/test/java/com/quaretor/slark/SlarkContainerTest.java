/*
 * Robolectric tests of the H5 container, run after the container is initialised before each test
 * through the first ISlarkInit that the service loader finds. Each test drives one entry point and
 * reads the result from Robolectric shadows: the logs, the intents the app started, the WebView,
 * the recorded events or the active network. The scheduler test uses real threads and a latch
 * rather than the main looper.
 */
package com.quaretor.slark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.quaretor.slark.impl.core.Slark;
import com.quaretor.slark.impl.core.dev.debug.SlarkDebugActivity;
import com.quaretor.slark.service.core.dynamic.model.utils.NetUtil;
import com.quaretor.slark.impl.core.ui.H5Activity;
import com.quaretor.slark.service.core.api.H5Bundle;
import com.quaretor.slark.service.core.eventTrack.SlarkEventTracker;
import com.quaretor.slark.service.framework.thread.TaskScheduleService;
import com.quaretor.slark.service.framework.thread.TaskScheduleServiceImpl;
import com.quaretor.slark.service.init.ISlarkInit;
import com.quaretor.slark.service.init.SlarkConfig;
import com.quaretor.slark.service.init.SlarkRuntime;
import com.quaretor.slark.service.loader.ServiceLoaderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlarkContainerTest {

    private Application app;

    @Before
    public void initSlark() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the log means the log checks see only this init's lines and none from an
        // earlier test.
        ShadowLog.clear();
        // Every test depends on this init leaving SlarkRuntime holding a config built on the test
        // application.
        ServiceLoaderHelper.loadFirst(ISlarkInit.class).init(new SlarkConfig(app));
    }

    @Test
    public void initHoldsTheConfigAndLeavesX5Idle() {
        assertSame(app, SlarkRuntime.slarkConfig.getApplicationContext());
        // Only the prefix is matched, so any text after the version number passes.
        assertTrue(ShadowLog.getLogsForTag("SlarkInitImpl").stream().anyMatch(l -> l.msg.startsWith("Local Version: 0")));
        assertFalse(ShadowLog.getLogsForTag("SlarkInitImpl").stream().anyMatch(l -> l.msg.startsWith("onError")));
    }

    @Test
    public void startPageOpensH5ActivityLoadingTheUrl() {
        android.os.Bundle params = new android.os.Bundle();
        params.putString("url", "https://delivery.example/h5/index.html");
        params.putBoolean("showTitleBar", false);
        Slark.getService().startPage(null, new H5Bundle(params));

        // The next started intent is read back, not launched, so the test builds the activity from
        // it by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, not only when it is true.
        assertFalse(started.getBooleanExtra("showTitleBar", true));
        // setup() runs the lifecycle as far as resume, which is where the WebView has loaded the
        // url by the time it is read.
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        // webView is a private field, so it is read by reflection and its shadow gives the last
        // url loaded.
        assertEquals("https://delivery.example/h5/index.html",
                shadowOf((WebView) ReflectionHelpers.getField(activity, "webView")).getLastLoadedUrl());
    }

    @Test
    public void debugScreenOpensAPageWithTheTypedParams() {
        SlarkDebugActivity debug = Robolectric.buildActivity(SlarkDebugActivity.class).setup().get();
        // The rows are picked by position; the assertions below expect rows 0, 1, 2 and 10 to come
        // back as the url, webview_type, showLoading and backgroundColor extras.
        LinearLayout rows = debug.findViewById(R.id.linear_container);
        ((EditText) rows.getChildAt(0).findViewById(R.id.input_value)).setText("https://delivery.example/h5/debug.html");
        ((EditText) rows.getChildAt(1).findViewById(R.id.input_value)).setText("1");
        ((EditText) rows.getChildAt(2).findViewById(R.id.input_value)).setText("true");
        ((EditText) rows.getChildAt(10).findViewById(R.id.input_value)).setText("4294901760");
        // The click builds the intent from whatever the rows hold at this moment.
        debug.findViewById(R.id.open_test_h5).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("https://delivery.example/h5/debug.html", started.getStringExtra("url"));
        assertEquals(1, started.getIntExtra("webview_type", -1));
        // 4294901760 is 0xFFFF0000 read as unsigned and is above Integer.MAX_VALUE, so this only
        // passes if the screen keeps its low 32 bits and gives the int -65536.
        assertEquals(0xFFFF0000, started.getIntExtra("backgroundColor", 0));
        assertTrue(started.getBooleanExtra("showLoading", false));
        // A row left empty puts no extra in the intent.
        assertFalse(started.hasExtra("defaultTitle"));
    }

    @Test
    public void trackedEventsCarryTheCommonKeys() {
        // SENT is static and outlives each test, so it is cleared first and get(0) is then this
        // event.
        RecordingTrackEvent.SENT.clear();
        JSONObject params = new JSONObject();
        params.put("page", "index");
        SlarkEventTracker.sendEvent("pageLeave", params);

        // The recorder stores the same JSONObject that the tracker passed, so the common keys and
        // eventName sit beside "page".
        JSONObject sent = RecordingTrackEvent.SENT.get(0);
        assertEquals("pageLeave", sent.getString("eventName"));
        assertEquals("index", sent.getString("page"));
        // Only the presence of the common keys is checked, not their values.
        assertNotNull(sent.get("skey_timestamp"));
        assertNotNull(sent.getString("skey_network_type"));
        assertNotNull(sent.getString("skey_device_info"));
    }

    @Test
    public void aWcdmaNetworkIs3g() {
        // A connected mobile network with the UMTS subtype number.
        NetworkInfo wcdma = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no subtype name, so it is set by reflection to give the info a name as
        // well as the number.
        ReflectionHelpers.setField(wcdma, "mSubtypeName", "WCDMA");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wcdma);
        assertEquals(NetUtil.NetLevel.LEVEL_3G, NetUtil.getNetworkLevel(app));
        // Usable here because the allowed list holds "3g", the level the line above reports.
        assertTrue(NetUtil.isNetworkUsable(app, List.of("3g")));
    }

    @Test
    public void taskScheduleServiceRunsSerialParallelAndScheduledTasks() throws Exception {
        TaskScheduleServiceImpl service = new TaskScheduleServiceImpl();
        List<Integer> serial = Collections.synchronizedList(new ArrayList<>());
        // 12 counts are expected: 10 serial tasks, 1 parallel task and 1 scheduled task.
        CountDownLatch done = new CountDownLatch(12);
        for (int i = 0; i < 10; i++) {
            int n = i;
            // Each serial task records its index, and the list check below needs them in
            // submission order 0 to 9.
            service.serialExecute(() -> {
                serial.add(n);
                done.countDown();
            });
        }
        service.parallelExecute(done::countDown, "parallel");
        // Taking the start time before scheduling makes the elapsed time include the whole 50 ms
        // delay.
        long start = System.nanoTime();
        service.schedule(done::countDown, "later", 50, TimeUnit.MILLISECONDS);
        // The latch is awaited for up to 5 seconds, so a task that never runs fails the test and
        // does not hang it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), serial);

        CountDownLatch io = new CountDownLatch(1);
        service.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(io::countDown);
        assertTrue(io.await(5, TimeUnit.SECONDS));
        // Only the prefix of the dump is checked, after the IO executor has been used.
        assertTrue(service.dump().startsWith("IO, "));
    }
}
