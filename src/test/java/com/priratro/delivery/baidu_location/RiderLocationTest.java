/*
 * Drives the location feature end to end through page calls under Robolectric. Each test starts
 * from a new location manager singleton and its own gateway, whose URL the app reads from a system
 * property. Location mode is on, fine and coarse location are granted, and the service intent
 * queued at app start is taken off. The main test follows a fix into saved preferences, a
 * city-change page event, the gateway's position record and its batched track, then back out
 * through getLocation.
 */
package com.priratro.delivery.baidu_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.slark.PageDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.gateway.DeliveryGateway;

@RunWith(RobolectricTestRunner.class)
public class RiderLocationTest {

    private Application app;
    private DeliveryGateway gateway;
    private PageDriver page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the next getInstance build a new manager, so the
        // locationList and mLocationClient fields read by reflection belong to this test alone.
        ReflectionHelpers.setStaticField(RiderLocationManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(RiderLocationManager.class, "count", -1);
        // The service sets this static flag; clearing it lets the main test show that its own
        // startCommand set it.
        BadLocationService.isRunning = false;
        gateway = DeliveryGateway.start();
        // The app reads the gateway address from this property, so it is set before the page
        // starts below.
        System.setProperty("delivery.gateway", gateway.url());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page = PageDriver.fromAppStart();
        // Takes off any service intent the app start queued, so a later getNextStartedService
        // returns the one a tested call starts.
        shadowOf(app).getNextStartedService();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty("delivery.gateway");
    }

    @Test
    public void isOpenLocationStartsTheServiceWhoseFixesReachTheGatewayAndThePage() {
        // With location mode off, the call shows the toast asserted below and answers false; the
        // mode is turned back on before the next call.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        String off = page.callWith("isOpenLocation", "");
        assertEquals("定位服务按钮已关闭,请把手机定位服务按钮打开", ShadowToast.getTextOfLatestToast());
        assertFalse(page.answer(off).getBooleanValue("success"));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        String id = page.callWith("isOpenLocation", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(page.answer(id).getBooleanValue("success"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BadLocationService.class.getName(), service.getComponent().getClassName());

        // Both values are saved before the service starts; they come back in the gateway's
        // position record, keyed by the token and as deviceToken.
        SpUtil.putDengLuBZ("tk-1");
        SpUtil.setDeviceTokenSave("xm_device");
        // Robolectric records started services without running them, so the recorded intent is fed
        // to a service built here.
        Robolectric.buildService(BadLocationService.class, service).create().startCommand(0, 1);
        assertTrue(BadLocationService.isRunning);
        // The geocoder answer is set before the first fix, since the city in the event and the
        // address from getLocation are looked up through it.
        setAddress("8 Lake Road", "Hangzhou");
        setFix(30.25, 120.16);
        // setFix only replaces the last known location, so each fix gets three seconds of
        // main-looper time before the next one overwrites it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("30.25", SpUtil.getLatitude());
        assertEquals("Hangzhou", page.event("cityNameChange").getString("cityName"));
        PageDriver.waitFor(() -> gateway.position("tk-1") != null);
        JSONObject position = gateway.position("tk-1");
        assertEquals("120.16", position.getString("longitude"));
        assertEquals("xm_device", position.getString("deviceToken"));
        assertEquals(32, position.getString("terminalNo").length());

        // locationList holds the fixes not yet sent; the list object is kept so its size can be
        // polled later.
        List<Object> batch = ReflectionHelpers.getField(RiderLocationManager.getInstance(app), "locationList");
        synchronized (gateway) {
            // the 10th fix fills the batch, which goes at once; the gateway holds it while five more fixes come
            for (int i = 1; i < 15; i++) {
                // The fix at 30.25 counts as the first, so i = 9 is the tenth fix, and i = 10 to
                // 14 are the five left waiting.
                setFix(30.25 + i / 1000.0, 120.16);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            }
        }
        // Only after the monitor is released does the gateway finish the first batch, leaving ten
        // fixes in its track and five in the list.
        PageDriver.waitFor(() -> gateway.track().size() == 10 && batch.size() == 5);
        // Fixes i = 15 to 19 bring the list back to ten, which sends a second batch and makes
        // twenty in the track.
        for (int i = 15; i < 20; i++) {
            setFix(30.25 + i / 1000.0, 120.16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        PageDriver.waitFor(() -> gateway.track().size() == 20);
        // Track entries keep fix order: entry i has latitude 30.25 + i / 1000.
        for (int i = 0; i < 20; i++) {
            assertEquals(30.25 + i / 1000.0, gateway.track().get(i).getDoubleValue("lat"), 1e-9);
        }

        JSONObject answer = page.answer(page.callWith("getLocation", ""));
        assertTrue(answer.getBooleanValue("success"));
        // The last fix was i = 19, so 30.25 + 0.019 = 30.269.
        assertEquals(30.269, answer.getDoubleValue("latitude"), 1e-9);
        assertEquals("8 Lake Road", answer.getString("address"));
    }

    @Test
    public void getLocationBeforeAnyFixAnswersTheSavedPosition() {
        SpUtil.putLatitude("30.1");
        SpUtil.putLongitude("120.1");
        JSONObject answer = page.answer(page.callWith("getLocation", ""));
        assertTrue(answer.getBooleanValue("success"));
        assertEquals("120.1", answer.getString("longitude"));
    }

    @Test
    public void aRefusedBackgroundPermissionClearsTheCachedPositionAndAnswersFalse() {
        SpUtil.putLatitude("30.1");
        SpUtil.putLongitude("120.1");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        String id = page.callWith("isOpenLocation", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PageDriver.answer(PageDriver.askedPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION), PackageManager.PERMISSION_DENIED,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        assertFalse(page.answer(id).getBooleanValue("success"));
        // The refusal clears the saved coordinates that were put above.
        assertEquals("", SpUtil.getLongitude());
        assertEquals("", SpUtil.getLatitude());
    }

    @Test
    public void settingLocationPermissionAnswersWhenTheSettingsScreenReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        String id = page.callWith("settingLocationPermission", "");
        Intent settings = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // A cancelled result still answers success, because background location was granted before
        // the call.
        shadowOf(page.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertTrue(page.answer(id).getBooleanValue("success"));
        assertEquals(BadLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void setFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void setAddress(String line, String city) {
        // getInstance here creates the manager if none exists yet; every fromLocation lookup on
        // its client's geocoder then returns this one address.
        Object client = ReflectionHelpers.getField(RiderLocationManager.getInstance(app), "mLocationClient");
        Geocoder geocoder = ReflectionHelpers.getField(client, "geocoder");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setLocality(city);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
    }
}
