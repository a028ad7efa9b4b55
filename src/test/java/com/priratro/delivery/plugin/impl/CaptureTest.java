/*
 * Drives the camera, album and scan plugins through page calls, and hands each opened screen its
 * result by hand through Robolectric's shadow activity. Images are built in the JVM with ImageIO:
 * seeded noise pictures that compress badly, and a QR code drawn from a ZXing bit matrix.
 * Reflection reads the result-listener list of the activity result manager, to check that a plugin
 * stops listening once it has answered. It also reads the dispatcher's plugin instances, to check
 * that the scan plugin keeps one player across calls.
 */
package com.priratro.delivery.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.scansdk.activity.MPaasScanActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priratro.delivery.R;
import com.priratro.delivery.plugin.PluginDispatcher;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.slark.PageDriver;
import com.quaretor.slark.service.core.activity.H5ActivityResultManager;
import com.quaretor.slark.service.core.activity.OnH5ActivityResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private Application app;
    private PageDriver page;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        page = PageDriver.fromAppStart();
        // Takes off the service intent queued at app start, so it cannot be mistaken for one a
        // test expects.
        shadowOf(app).getNextStartedService();
    }

    @Test
    public void cameraAnswersTheTakenPhotoAsBase64Jpeg() throws Exception {
        // Registers a camera app for ACTION_IMAGE_CAPTURE so the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        SpUtil.setName("Zhang@5678");

        String id = page.callWith("camera", "");
        // The camera call asks for the camera and both storage permissions before opening the
        // camera.
        PageDriver.grantAsked(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult capture = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output URI goes through a content provider with this authority. Exactly one file
        // already exists in the pictures folder for the camera to fill.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.quaretor.jjt.plugin", output.getAuthority());
        File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        // Writes a JPEG into that file, as a camera app would, before the result comes back.
        Files.write(photos[0].toPath(), image(600, 800, "jpg", 1));
        shadowOf(page.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        JSONObject answer = page.answer(id);
        assertTrue(answer.getBooleanValue("success"));
        byte[] jpeg = Base64.decode(answer.getString("file"), Base64.DEFAULT);
        // FF D8 are the first two bytes of every JPEG.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // Once it has answered, the camera plugin is no longer among the result listeners.
        assertFalse(listeners().stream().anyMatch(l -> l instanceof CameraPluginImpl));

        // a photo taken and then discarded is answered as a failure and its file goes; a later album pick answers only the pick
        String cancelled = page.callWith("camera", "");
        capture = shadowOf(page.activity).getNextStartedActivityForResult();
        // Only the new photo file is empty; filling it means the discard below has to remove a
        // file that has content.
        for (File photo : app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (photo.length() == 0) {
                Files.write(photo.toPath(), image(600, 800, "jpg", 5));
            }
        }
        shadowOf(page.activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(page.answer(cancelled).getBooleanValue("success"));
        // Only the first photo is left after the discard.
        assertEquals(1, app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
        String picked = page.callWith("photoAlbum", "");
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/picked");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image(64, 64, "png", 6)));
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the next queued main-looper task before the answers are read.
        shadowOf(Looper.getMainLooper()).runOneTask();
        JSONObject again = page.answer(cancelled);
        // The album pick must not answer the cancelled call with success; that call may stay
        // unanswered or keep its failure.
        assertTrue(again == null || !again.getBooleanValue("success"));
        PageDriver.waitFor(() -> page.answer(picked) != null);
    }

    @Test
    public void photoAlbumLeavesSmallImagesAsTheyAreCompressesLargeOnesAndStopsListening() throws Exception {
        String first = page.callWith("photoAlbum", "");
        PageDriver.grantAsked(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] small = image(64, 64, "png", 2);
        // A 64 by 64 noise PNG comes back byte for byte, only Base64-encoded.
        assertEquals(Base64.encodeToString(small, Base64.DEFAULT), pick(first, small).getString("file"));
        // Answering the pick removes the album plugin from the result listeners.
        assertFalse(listeners().stream().anyMatch(l -> l instanceof PhotoAlbumPluginImpl));

        byte[] large = image(1000, 1000, "png", 3);
        // A 1000 by 1000 noise PNG is well over 100 KiB, so it gets compressed. The bytes change
        // and begin with 0xFF, a JPEG's first byte, whereas a PNG begins with 0x89.
        assertTrue(large.length > 100 * 1024);
        JSONObject answer = pick(page.callWith("photoAlbum", ""), large);
        assertTrue(answer.getBooleanValue("success"));
        byte[] compressed = Base64.decode(answer.getString("file"), Base64.DEFAULT);
        assertNotEquals(large.length, compressed.length);
        assertEquals(0xFF, compressed[0] & 0xFF);
    }

    /** Picks the picture in the album that the call {@code id} opened, and returns the call's answer. */
    private JSONObject pick(String id, byte[] picture) {
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The URI is named after the picture's size, so pictures of different sizes get different
        // URIs.
        Uri uri = Uri.parse("content://media/external/images/media/" + picture.length);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The answer may arrive after the result is delivered, so it is polled for.
        PageDriver.waitFor(() -> page.answer(id) != null);
        return page.answer(id);
    }

    @Test
    public void scanCodeAnswersTheCodeReadFromAnImageAndAnEmptyOneShowsTheToast() throws Exception {
        String id = page.callWith("scanCode", "");
        PageDriver.grantAsked(Manifest.permission.CAMERA);
        // The QR code reads back as the same text that was encoded.
        assertEquals("SF1234567890", scan(qrCode("SF1234567890")));
        JSONObject answer = page.answer(id);
        assertTrue(answer.getBooleanValue("success"));
        assertEquals("SF1234567890", answer.getString("code"));
        // The scan plugin instance holds a player set to the raw scan sound of this package.
        ExoPlayer player = ReflectionHelpers.getField(plugin(ScanPluginImpl.class), "player");
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.scan,
                player.getCurrentMediaItem().localConfiguration.uri.toString());

        page.callWith("scanCode", "");
        // A noise picture holds no code, so the toast is shown.
        scan(image(200, 200, "png", 4));
        assertEquals("条码为空", ShadowToast.getTextOfLatestToast());
        // The second call reuses the player that the first call made.
        assertSame(player, ReflectionHelpers.getField(plugin(ScanPluginImpl.class), "player"));
    }

    /** Picks the image in the scan screen's album, and returns the answer's code once the screen has closed. */
    private String scan(byte[] picture) {
        // The scan screen is built from the intent the page started, so it runs with the extras
        // the plugin gave it.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        MPaasScanActivity scanner = Robolectric.buildActivity(MPaasScanActivity.class, started).setup().get();
        PageDriver.idle();
        // Pressing the album button starts a pick for a result, which is answered with the
        // picture's URI.
        scanner.findViewById(com.alipay.android.phone.scancode.export.ui.R.id.ma_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/scan" + picture.length);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Reading the picture finishes the scan screen.
        assertTrue(scanner.isFinishing());
        // Returns null when the latest call has no answer, as for a picture without a code.
        return page.answer(page.lastCallbackId()) == null ? null : page.answer(page.lastCallbackId()).getString("code");
    }

    private static Object plugin(Class<?> type) {
        // Finds the dispatcher among the service's plugins and returns its instance for the class.
        // It returns null when there is no dispatcher or no instance for that class.
        for (Object plugin : ReflectionHelpers.<List<Object>>getField(com.quaretor.slark.impl.core.Slark.getService(), "plugins")) {
            if (plugin instanceof PluginDispatcher) {
                return ReflectionHelpers.<Map<Class<?>, Object>>getField(plugin, "instances").get(type);
            }
        }
        return null;
    }

    private static List<OnH5ActivityResult> listeners() {
        return ReflectionHelpers.getField(H5ActivityResultManager.getInstance(), "listeners");
    }

    /** A picture of noise, so that it compresses badly. */
    private static byte[] image(int width, int height, String format, long seed) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same bytes on every run; nextInt(0xFFFFFF) yields colours from 0
        // to 0xFFFFFE.
        Random random = new Random(seed);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static byte[] qrCode(String text) throws Exception {
        // Each set module of the 300 by 300 matrix becomes a black pixel and each clear one a
        // white pixel, and the picture is written as PNG.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
