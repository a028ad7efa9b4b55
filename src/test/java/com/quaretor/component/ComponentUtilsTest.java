/*
 * Exercises the quaretor component utilities under Robolectric, one area per test: network change
 * dispatch to @NetworkChange methods, a virtual display reported as screen recording, fold-screen
 * layout scaling, the activity stack, per-user data files and value encryption, bitmap
 * compression, and a network report built from a cache file. Several tests drive a singleton
 * (UMPNetworkChangeManager, UMPRecScreenMonitor, UMPActivityController, UMPBitmapUtil) through its
 * public calls. They then advance the main looper or a worker looper, or wait on a callback list,
 * before asserting.
 */
package com.quaretor.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import com.quaretor.component.foldScreenAdapter.AdaptFoldScreenStrategy;
import com.quaretor.component.networkmonitor.UMPNetworkChangeManager;
import com.quaretor.component.networkmonitor.annotation.NetworkChange;
import com.quaretor.component.networkmonitor.model.NetworkType;
import com.quaretor.component.recordScreenMonitor.UMPRecScreenApp;
import com.quaretor.component.recordScreenMonitor.UMPRecScreenMonitor;
import com.quaretor.component.utils.BitmapCompressListener;
import com.quaretor.component.utils.UMPActivityController;
import com.quaretor.component.utils.UMPBitmapUtil;
import com.quaretor.component.utils.UMPDataUtil;
import com.quaretor.component.utils.UMPEncryUtils;
import com.quaretor.component.utils.UMPPhoneUtil;
import com.quaretor.slark.PageDriver;
import com.syraria.b_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ComponentUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records each type it is called with; its annotation asks for WIFI only, so mobile changes
     * must pass it by.
     */
    public static class WifiWatcher {
        final List<NetworkType> seen = new ArrayList<>();

        @NetworkChange(networkType = NetworkType.WIFI)
        public void onWifi(NetworkType type) {
            seen.add(type);
        }
    }

    /** Leaves on its first mobile data change. */
    public static class OneShotMobileWatcher {
        final List<NetworkType> seen = new ArrayList<>();

        @NetworkChange(networkType = NetworkType.CMNET)
        public void onMobile(NetworkType type) {
            seen.add(type);
            // Unregistering from inside the callback must not stop the other registered watcher of
            // the same type from being called, as the asserts on first and second show.
            UMPNetworkChangeManager.getInstance().unRegisterNetworkChange(this);
        }
    }

    @Test
    public void networkChangesReachTheRegisteredMethodsOfTheirType() {
        // init(app) comes before any registration. The test then changes the shadow active network
        // and sends CONNECTIVITY_ACTION, idling the main looper so the broadcast is handled.
        UMPNetworkChangeManager.getInstance().init(app);
        WifiWatcher watcher = new WifiWatcher();
        UMPNetworkChangeManager.getInstance().registerNetworkChange(watcher);
        OneShotMobileWatcher first = new OneShotMobileWatcher();
        OneShotMobileWatcher second = new OneShotMobileWatcher();
        UMPNetworkChangeManager.getInstance().registerNetworkChange(first);
        UMPNetworkChangeManager.getInstance().registerNetworkChange(second);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PageDriver.idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PageDriver.idle();
        // A TYPE_MOBILE connection reaches the watchers as CMNET.
        assertEquals(List.of(NetworkType.WIFI), watcher.seen);
        assertEquals(List.of(NetworkType.CMNET), first.seen);
        assertEquals(List.of(NetworkType.CMNET), second.seen);

        UMPNetworkChangeManager.getInstance().unRegisterNetworkChange(watcher);
        // After watcher is unregistered, another broadcast leaves its count at one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PageDriver.idle();
        assertEquals(1, watcher.seen.size());
    }

    @Test
    public void aVirtualDisplayIsReportedAsAScreenRecording() {
        UMPRecScreenMonitor.ensureInited(app);
        List<Boolean> heard = new ArrayList<>();
        UMPRecScreenMonitor.regRecScreenObserver((has, apps) -> heard.add(has));
        // The monitor works on its own HandlerThread, so that looper, not the main one, is
        // advanced 2 s after each display change.
        HandlerThread thread = ReflectionHelpers.getField(UMPRecScreenMonitor.INSTANCE, "handlerThread");
        int display = ShadowDisplayManager.addDisplay("w400dp-h600dp", UMPRecScreenApp.TYPE_VIRTUAL);
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(UMPRecScreenMonitor.ifHaveRecScreenApp());
        ShadowDisplayManager.removeDisplay(display);
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(UMPRecScreenMonitor.ifHaveRecScreenApp());
        // The observer hears false before the display is added, true while the virtual display
        // exists and false after it is removed.
        assertEquals(List.of(false, true, false), heard);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theFoldAdapterScalesAFixedHeightToTheDesignWidth() {
        AdaptFoldScreenStrategy.Companion.setApplication(app);
        View view = new View(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Dividing by density 3 turns 100 px into 33 dp with the fraction dropped; 33 × 1080 / 375
        // = 95.04 gives 95, where 33.33 dp would give 96.
        AdaptFoldScreenStrategy.Companion.getInstance(true).adapt(app, view, false);
        // 100 px at density 3 is 33 dp of the 375 dp design; the 1080 px wide screen makes that 95 px
        assertEquals(95, view.getLayoutParams().height);
    }

    @Test
    public void removingActivitiesByClassTakesAdjacentOnesToo() {
        UMPActivityController stack = UMPActivityController.getActivityManager();
        // get() without setup leaves both activities uncreated; they are two instances of the same
        // class.
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        stack.addActivity(first);
        stack.addActivity(second);
        // Finishing by class must finish and remove every entry of that class, leaving the stack
        // empty.
        stack.finishActivity(Activity.class);
        assertEquals(0, stack.getStackNum());
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void dataWrittenForAUserIsClearedAndEncryptionRoundTrips() throws Exception {
        // The arguments are value, file name and user; the file lives under the files dir as
        // package_filename_user, as the check after clearAllData shows.
        UMPDataUtil.writeData(app, "session", UMPDataUtil.ARENA_FILENAME, "li");
        assertEquals("session", UMPDataUtil.readData(app, UMPDataUtil.ARENA_FILENAME, "li"));
        UMPDataUtil.clearAllData(app, "li");
        assertFalse(new File(app.getFilesDir(), app.getPackageName() + "_" + UMPDataUtil.ARENA_FILENAME + "_li").exists());

        // The sealed form must not show the number's "138" prefix and must decrypt back to the
        // full number.
        String sealed = UMPEncryUtils.encrypValue(app, "13812345678");
        assertFalse(sealed.contains("138"));
        assertEquals("13812345678", UMPEncryUtils.decryValue(app, sealed));
        assertTrue(UMPPhoneUtil.INSTANCE.checkMobileNum("13812345678"));
    }

    @Test
    public void autoCompressionKeepsACallersFileThatNeedsNoCompression() throws Exception {
        File photo = new File(app.getCacheDir(), "small.png");
        // ImageIO writes a real 200 × 200 black PNG on the JVM for the compressor to read.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        List<Object> events = new ArrayList<>();
        UMPBitmapUtil.INSTANCE.bitmapCompressAuto(app, photo, 45, new BitmapCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(android.graphics.Bitmap bitmap, String base64) {
                events.add("success");
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }
        });
        // Waits for the first event; exactly one success and no error must follow.
        PageDriver.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("success"), events);
        // The 200 ms pause lets any work after the success callback finish before checking that
        // the caller's file still exists.
        Thread.sleep(200);
        assertTrue(photo.exists());
    }

    @Test
    public void qualityCompressionReturnsTheCompressedImage() {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noisy image on every run.
        java.util.Random noise = new java.util.Random(1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                photo.setPixel(x, y, 0xFF000000 | noise.nextInt(0xFFFFFF));
            }
        }
        android.graphics.Bitmap compressed = UMPBitmapUtil.INSTANCE.bitmapCompressByQuality(photo, 20);
        // Quality 20 must return a new bitmap of the same width rather than the input.
        assertNotSame(photo, compressed);
        assertEquals(400, compressed.getWidth());
    }

    @Test
    public void theNetworkReportCarriesTheCachedChangesAndTheState() throws Exception {
        // Two newline-separated JSON change entries, WIFI then NONE, so the report's count and
        // order can be checked. The file must be gone afterwards.
        File cache = new File(app.getCacheDir(), "net_change");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write("{\"type\":\"WIFI\",\"t\":1}\n{\"type\":\"NONE\",\"t\":2}".getBytes());
        }
        new b_2(app).run();
        // The report is read back from the first log entry under the tag "syraria".
        JSONObject report = new JSONObject(ShadowLog.getLogsForTag("syraria").get(0).msg);
        assertEquals(2, report.getJSONArray("changes").length());
        assertEquals("NONE", report.getJSONArray("changes").getJSONObject(1).getString("type"));
        assertTrue(report.has("connected"));
        assertFalse(cache.exists());
    }
}
