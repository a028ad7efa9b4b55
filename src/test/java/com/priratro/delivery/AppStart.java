/*
 * Starts the stub gateway and points the app at it through a system property, then runs the
 * launcher activity and prints the consent dialog's visible texts. After tapping agree, it builds
 * whatever activity the app asked to start and prints that screen. It prints to stdout and makes
 * no assertions.
 */
package com.priratro.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.priratro.delivery.view.InitActivity;
import com.quaretor.slark.PageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.DeliveryGateway;

/**
 * Starts the app under Robolectric as the launcher would, with the gateway replacement on this
 * machine, and prints what the screen shows: {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        DeliveryGateway gateway = DeliveryGateway.start();
        // Set before any activity is built, so app code that reads the property finds the stub.
        System.setProperty("delivery.gateway", gateway.url());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("gateway replacement at " + gateway.url());

        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        print("launcher " + init.getClass().getSimpleName() + ", dialog", consent.getWindow().getDecorView());
        System.out.println("-> tap 同意");
        consent.findViewById(R.id.btn_agree).performClick();
        // Runs queued work, so the start request made after agreeing is recorded before it is
        // read.
        PageDriver.idle();

        // Robolectric records startActivity instead of launching anything, so the activity is
        // built here from that intent's class name and with the same extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity h5 = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        print(h5.getClass().getSimpleName(), h5.getWindow().getDecorView());
        gateway.stop();
    }

    private static void print(String title, View root) {
        System.out.println("=== screen: " + title);
        walk(root, "  ");
    }

    private static void walk(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list.
                walk(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
