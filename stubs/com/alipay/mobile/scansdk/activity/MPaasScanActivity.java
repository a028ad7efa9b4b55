// Stand-in for the mPaaS scan SDK, which no registry serves: the full-screen scan activity.
// It hosts the app's ScanActivityRouter, which puts in the scan fragment and reports its
// result; it is the MPScanStarter the router hands on.
package com.alipay.mobile.scansdk.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;

public class MPaasScanActivity extends FragmentActivity implements MPScanStarter {

    private ScanActivityRouter router;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        router = new ScanActivityRouter(this, false);
        router.setUpScanFragment(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        router.applyImmersiveMode();
    }

    @Override
    public void onBackPressed() {
        router.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        router.onExit();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        router.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        router.detachActivity();
        super.onDestroy();
    }
}
