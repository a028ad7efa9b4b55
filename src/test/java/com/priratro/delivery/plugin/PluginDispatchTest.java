/*
 * Exercises the plugin dispatcher through page calls that name an action and read the answer by
 * callback id. It covers the class scan that maps action names to annotated plugins, the
 * device-values plugin and the persistence of its id, token saving, status bar height, phone
 * calls, map navigation and the permission controller's retry rules. The tests lean on Robolectric
 * shadows for permissions, package lookups, external storage and dialogs. The device-id test
 * resets static fields of the id manager by reflection, so that a read behaves as in a new
 * process.
 */
package com.priratro.delivery.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.component.permission.model.PermissionActivity;
import com.quaretor.slark.PageDriver;
import com.quaretor.slark.service.core.api.H5Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.deviceid.DeviceIdManager2;
import com.quaretor.component.deviceid.api.UMPDeviceId;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginDispatchTest {

    private Application app;
    private PageDriver page;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        page = PageDriver.fromAppStart();
    }

    @Test
    public void theScannerFindsTheAnnotatedPluginsOnly() throws Exception {
        // The scan maps each action name to the class in the dispatcher's package that carries the
        // plugin annotation; obtainValues maps to the phone-type plugin.
        Map<String, Class<?>> plugins = ClassScanner.scanForAnnotation(app, PluginDispatcher.PLUGIN_PACKAGE, PluginType.class);
        assertEquals(GetPhoneTypePluginImplName(), plugins.get("obtainValues").getName());
        assertTrue(plugins.containsKey("toMap"));
        assertFalse(plugins.containsKey("toNavigation"));
        assertFalse(plugins.containsValue(com.priratro.delivery.plugin.impl.ToBaiduMapNavigationPluginImpl.class));
    }

    private static String GetPhoneTypePluginImplName() {
        return com.priratro.delivery.plugin.impl.GetPhoneTypePluginImpl.class.getName();
    }

    @Test
    public void obtainValuesAnswersTheDeviceAndAnIdThatOutlivesARestart() throws Exception {
        SpUtil.setDeviceTokenSave("xm_token");
        // Clearing the in-memory id first makes the first call load or create it, rather than
        // reuse one kept from an earlier test.
        forgetDeviceId();
        JSONObject first = page.answer(page.callWith("obtainValues", new JSONObject()));
        assertTrue(first.getBooleanValue("success"));
        assertEquals(Build.MANUFACTURER, first.getString("deviceType"));
        assertEquals("xm_token", first.getString("deviceToken"));
        // The id is 32 characters long, and the next call in the same process must answer the same
        // one.
        String id = first.getString("terminalNo");
        assertEquals(32, id.length());
        assertEquals(id, page.answer(page.callWith("obtainValues", new JSONObject())).getString("terminalNo"));
        // Memory is cleared while the preferences are kept, so getting the same id again shows it
        // was read back from storage.
        forgetDeviceId();
        assertEquals(id, page.answer(page.callWith("obtainValues", new JSONObject())).getString("terminalNo"));

        // after a reinstall, SP is empty and the SD card keeps the id
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file sits under external storage at the package name, then ump/deviceInfo, as a
        // hidden JSON file holding deviceId and timeStamp.
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/ump/deviceInfo/.deviceInfo.txt");
        saved.getParentFile().mkdirs();
        Files.writeString(saved.toPath(), "{\"deviceId\":\"sd-id\",\"timeStamp\":1}");
        // Clearing the ump_sp preferences leaves the external file as the only copy of an id.
        app.getSharedPreferences("ump_sp", 0).edit().clear().commit();
        forgetDeviceId();
        // sdcardLoaded is reset so the preload reads the file again, instead of keeping what it
        // loaded before.
        ReflectionHelpers.setStaticField(DeviceIdManager2.class, "sdcardLoaded", false);
        UMPDeviceId.INSTANCE.preloadDeviceInfo(app);
        // The answer carries the id from the file, not a newly made one.
        assertEquals("sd-id", page.answer(page.callWith("obtainValues", new JSONObject())).getString("terminalNo"));
    }

    /** What a new process starts with: nothing of the id in memory. */
    private static void forgetDeviceId() {
        // Nulling both cached values and clearing spLoaded makes the next read go back to
        // SharedPreferences.
        for (String field : new String[]{"cachedDeviceId", "deviceInfoFromSp"}) {
            ReflectionHelpers.setStaticField(DeviceIdManager2.class, field, null);
        }
        ReflectionHelpers.setStaticField(DeviceIdManager2.class, "spLoaded", false);
    }

    @Test
    public void commonPluginFlagNamesThePluginAndAnUnknownActionIsAnError() {
        JSONObject param = new JSONObject();
        // commonPluginFlag in the parameters sends this getPhoneFileToken call to the obtainValues
        // plugin, which is why the answer carries deviceType.
        param.put("commonPluginFlag", "obtainValues");
        assertEquals(Build.MANUFACTURER, page.answer(page.call("getPhoneFileToken", param)).getString("deviceType"));
        // An action that no plugin handles answers the NOT_FOUND error code.
        assertEquals(H5Event.Error.NOT_FOUND.getCode(), page.answer(page.call("toNavigation", null)).getIntValue("error"));
    }

    @Test
    public void saveTokenStoresItAndGetPhoneFileTokenAnswersIt() {
        // An empty parameter stores no token.
        page.callWith("saveToken", "");
        assertEquals("", SpUtil.getDengLuBZ());

        JSONObject login = new JSONObject();
        login.put("token", "tk-9");
        login.put("phone", "13812345678");
        login.put("realName", "Zhang");
        page.callWith("saveToken", login);
        assertEquals("tk-9", SpUtil.getDengLuBZ());
        // The name is stored as realName, an at sign and the phone's last four digits: 13812345678
        // gives 5678.
        assertEquals("Zhang@5678", SpUtil.getName());
        assertEquals("tk-9", page.answer(page.callWith("getPhoneFileToken", new JSONObject())).getString("token"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void statusBarHeightIsAnsweredInDp() {
        // the platform's status bar is 24dp high, 72 px at xxhdpi's density of 3
        JSONObject answer = page.answer(page.callWith("getStatusBarHeight", new JSONObject()));
        assertEquals(24, answer.getIntValue("statusBarHeight"));
    }

    @Test
    public void phoneCallsAfterThePermissionAndExplainsARefusal() {
        // An activity is registered for ACTION_CALL on exactly this number, so the call intent the
        // plugin builds resolves.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "test.dialer";
        dialer.activityInfo.name = "test.dialer.Call";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "13812345678", null)), dialer);

        // An empty parameter only shows the toast asserted below.
        page.callWith("phone", "");
        assertEquals("传过来的手机号参数为空", ShadowToast.getTextOfLatestToast());

        JSONObject phone = new JSONObject();
        // Dashes are removed before dialling, so 138-1234-5678 becomes tel:13812345678.
        phone.put("phone", "138-1234-5678");
        page.callWith("phone", phone);
        // CALL_PHONE is asked for first, and the call starts only once it is granted.
        PageDriver.grantAsked(Manifest.permission.CALL_PHONE);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());

        // Denied this time, so the refusal shows a dialog whose positive button opens this app's
        // details settings.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        page.callWith("phone", phone);
        PageDriver.answer(PageDriver.askedPermission(Manifest.permission.CALL_PHONE), PackageManager.PERMISSION_DENIED,
                Manifest.permission.CALL_PHONE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("电话权限被拒绝", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PageDriver.idle();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void toMapOpensTheInstalledMapOrItsFallback() {
        // Without mapType, the plugin opens appUrl when the app of the store link's package is
        // installed, and appStoreUrl when it is not.
        JSONObject baidu = new JSONObject();
        baidu.put("appUrl", "baidumap://map/direction?destination=31,121");
        baidu.put("appStoreUrl", "market://details?id=com.baidu.BaiduMap");
        page.callWith("toMap", baidu);
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(page.activity).getNextStartedActivity().getDataString());
        install("com.baidu.BaiduMap");
        page.callWith("toMap", baidu);
        assertEquals("baidumap://map/direction?destination=31,121", shadowOf(page.activity).getNextStartedActivity().getDataString());

        JSONObject amap = new JSONObject();
        // mapType 2 opens a web page until its app package is installed, then a route URI for that
        // app.
        amap.put("mapType", "2");
        amap.put("receiverLatitude", "31.2");
        amap.put("receiverLongitude", "121.5");
        amap.put("receiverAddress", "3 Road");
        amap.put("viaPoints", "[{\"lat\":\"31.1\",\"lng\":\"121.4\",\"name\":\"A\"},{\"lat\":\"31.0\",\"lng\":\"121.3\",\"name\":\"B\"}]");
        page.callWith("toMap", amap);
        assertEquals("https://www.amap.com/", shadowOf(page.activity).getNextStartedActivity().getDataString());
        install("com.autonavi.minimap");
        page.callWith("toMap", amap);
        // The destination name is URL-encoded, so 3 Road gives 3%20Road. Via points keep list
        // order: two points give vian=2, and their longitudes, latitudes and names are each joined
        // by a bar.
        assertEquals("amapuri://route/plan/?sourceApplication=com.priratro.delivery&dlat=31.2&dlon=121.5&dname=3%20Road"
                        + "&dev=0&t=3&rideType=elebike&vian=2&vialons=121.4|121.3&vialats=31.1|31.0&vianames=A|B",
                shadowOf(page.activity).getNextStartedActivity().getDataString());

        JSONObject unknown = new JSONObject();
        // An unknown mapType starts no activity at all.
        unknown.put("mapType", "3");
        page.callWith("toMap", unknown);
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    private void install(String packageName) {
        // Registers the package so installed-package lookups find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void permissionsAlreadyGrantedAnswerAtOnceAndARefusalWithoutAskingEndsTheRetries() {
        // Already granted, so the callback runs at once with all true and a null denied list, and
        // no permission screen is started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<Object[]> results = new ArrayList<>();
        UMPPermissionController.with(page.activity).permission(Manifest.permission.CAMERA).enableRetryStrategy(true)
                .onPermissionRequestFinished((all, granted, denied, round) -> {
                    results.add(new Object[]{all, granted.size(), denied, round});
                    return null;
                }).run();
        assertEquals(true, results.get(0)[0]);
        assertNull(results.get(0)[2]);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        UMPPermissionController.with(page.activity).permission(Manifest.permission.CAMERA).enableRetryStrategy(true)
                .onPermissionRequestFinished((all, granted, denied, round) -> {
                    // This callback records denied.size() instead, since in the refusal case the
                    // denied list is not null.
                    results.add(new Object[]{all, granted.size(), denied.size(), round});
                    return null;
                }).run();
        PermissionActivity ask = PageDriver.askedPermission(Manifest.permission.CAMERA);
        // With the rationale allowed, the first refusal may be asked again, so the retry strategy
        // keeps going and the callback does not run yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PageDriver.answer(ask, PackageManager.PERMISSION_DENIED, Manifest.permission.CAMERA);
        assertEquals(1, results.size());
        // With the rationale off, the system will not ask again, so the retries end. The callback
        // gets all false, one denied permission and round 2, and the permission screen finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        PageDriver.answer(ask, PackageManager.PERMISSION_DENIED, Manifest.permission.CAMERA);
        assertEquals(false, results.get(1)[0]);
        assertEquals(1, results.get(1)[2]);
        assertEquals(2, results.get(1)[3]);
        assertTrue(ask.isFinishing());
    }
}
