/*
 * Connects a scan activity to one scan fragment and reports the fragment's outcomes to the scan
 * service. setUpScanFragment must run first. It copies the launch intent's extras into fragment
 * arguments, picks the new-UI or the legacy fragment from the "useNewUI" extra, and swaps that
 * fragment into the container. Later calls such as handleActivityResult and restartAutoScan use
 * the fragment chosen there. Results, finishes, errors and cancels go either to the ScanService
 * found through the micro-application context or to the MPScanServiceImpl singleton, depending on
 * the isMicroApp flag given to the constructor.
 */
package com.alipay.mobile.scansdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;
import com.alipay.android.phone.scancode.export.ui.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;
import com.alipay.mobile.scansdk.util.ImmersionSupport;
import com.alipay.mobile.scansdk.service.MPScanServiceImpl;
import com.alipay.mobile.scansdk.ui.BaseScanFragment;
import com.alipay.mobile.scansdk.ui2.NewScanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码交互helper。
 */
public class ScanActivityRouter implements ScanRouter {

    /**
     * Host activity, cleared by detachActivity; of the methods here only setUpScanFragment checks
     * it for null.
     */
    private FragmentActivity activity;

    /**
     * Set once per setUpScanFragment from the "useNewUI" extra; decides which fragment field is
     * filled and which cancel path runs.
     */
    private boolean useNewUi;

    /**
     * Reset in each setUpScanFragment and set after a legacy cancel is reported, so onBackPressed
     * followed by onExit notifies only once.
     */
    private boolean cancelSent;

    /**
     * When true, every notification goes to the ScanService from the micro-application context;
     * otherwise it goes to the MPScanServiceImpl singleton.
     */
    private boolean isMicroApp;

    /**
     * Read from the "translucentStatusBar" extra and used only on the legacy path.
     */
    private boolean translucentStatusBar;

    /**
     * Created only when useNewUi is false; null otherwise.
     */
    private BaseScanFragment legacyFragment;

    /**
     * Created only when useNewUi is true; null otherwise.
     */
    private NewScanFragment newScanFragment;

    /**
     * True only when the new UI was requested and ImmersionSupport reports support; gates
     * applyImmersiveMode.
     */
    private boolean immersionEnabled;

    public ScanActivityRouter(FragmentActivity activity, boolean isMicroApp) {

        this.activity = activity;
        this.isMicroApp = isMicroApp;
    }

    public void detachActivity() {

        activity = null;
    }

    /**
     * Must run before handleActivityResult or restartAutoScan, because the fragment fields stay
     * null until this method sets them.
     */
    public void setUpScanFragment(Bundle savedInstanceState) {

        if (activity == null) {
            return;
        }
        activity.setContentView(R.layout.mp_scanexport_activity_scan);
        // Passing 0, 0 turns off the enter animation.
        activity.overridePendingTransition(0, 0);

        cancelSent = false;

        Intent originIntent = activity.getIntent();

        Bundle argument = new Bundle();

        // The caller's extras come first so the keys written below override any same-named extras.
        if (originIntent != null && originIntent.getExtras() != null) {
            argument.putAll(originIntent.getExtras());
        }

        argument.putString("key_scan_type", "scan_type_ma");

        // Defaults to "qr"; for example a scanType of "BAR" matches case-insensitively and
        // switches the UI type to "bar".
        argument.putString("key_ma_ui_type", "qr");
        if ("bar".equalsIgnoreCase(argument.getString("scanType"))) {
            argument.putString("key_ma_ui_type", "bar");
        }
        translucentStatusBar = argument.getBoolean("translucentStatusBar", false);
        useNewUi = argument.getBoolean("useNewUI", false);
        if (useNewUi) {
            if (ImmersionSupport.isSupported()) {
                immersionEnabled = true;
                argument.putString("scan_support_immersion", "yes");
            }
            newScanFragment = new NewScanFragment();
            newScanFragment.setArguments(argument);
            newScanFragment.setRouter(this);
        } else {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so older devices skip it.
            if (translucentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            legacyFragment = new BaseScanFragment();
            legacyFragment.setTranslucentStatusBar(translucentStatusBar);
            legacyFragment.setArguments(argument);
            legacyFragment.setRouter(this);
        }
        // replace removes whatever fragment already sits in the container before adding the chosen
        // one.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.scan_frag_container, useNewUi ? newScanFragment : legacyFragment).commit();
    }

    /**
     * Does nothing unless setUpScanFragment enabled immersion for the new UI.
     */
    public void applyImmersiveMode() {

        if (!useNewUi || !immersionEnabled) {
            return;
        }
        // The display-cutout mode field exists only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The new UI reports a cancel through onScanCancel on every press, with no cancelSent check;
     * the legacy UI reports once through notifyResult(false, null).
     */
    public void onBackPressed() {

        // callback result to uplayer, if it was canceled
        if (useNewUi) {
            onScanCancel();
        } else {
            if (!cancelSent) {
                notifyResult(false, null);
                cancelSent = true;
            }
        }
    }

    /**
     * Only the legacy path reports a cancel here. The zero transition turns off the exit
     * animation.
     */
    public void onExit() {

        if (!useNewUi && !cancelSent) {
            notifyResult(false, null);
            cancelSent = true;
        }
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Forwards to whichever fragment setUpScanFragment created, so that setup must have run.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (useNewUi) {
            newScanFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            legacyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes both arguments unchanged to the chosen service. Cancels use false with null, and
     * results use true.
     */
    private void notifyResult(boolean userIntent, Intent resultData) {

        if (isMicroApp) {
            ScanService service = (ScanService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(ScanService.class.getName());
            service.notifyScanResult(userIntent, resultData);
        } else {
            MPScanServiceImpl.getInstance().notifyScanResult(userIntent, resultData);
        }

    }

    /**
     * Has an effect only with the new UI.
     */
    public void restartAutoScan() {

        if (!useNewUi) {
            return;
        }
        newScanFragment.reStartAutoScan();
    }

    /**
     * Groups scan types. PRODUCT, MEDICINE and EXPRESS give "barCode", QR and TB_ANTI_FAKE give
     * "qrCode", and any other type stays "error".
     */
    private String getResultTypeName(MaScanResult resultSingle) {

        String parseResultType = "error";
        if (MaScanType.PRODUCT == resultSingle.type || MaScanType.MEDICINE == resultSingle.type || MaScanType.EXPRESS == resultSingle.type) {
            parseResultType = "barCode";
        } else if (MaScanType.QR == resultSingle.type || MaScanType.TB_ANTI_FAKE == resultSingle.type) {
            parseResultType = "qrCode";
        }
        return parseResultType;
    }

    /**
     * A null result still notifies with userIntent true but no data, finishes the activity and
     * returns false. A non-null result is packed into an intent, returned as RESULT_OK and
     * reported before finishing, and the method returns true.
     */
    @Override
    public boolean onSingleResult(MaScanResult resultSingle) {

        if (resultSingle == null) {
            //finish result
            notifyResult(true, null);
            activity.finish();
            return false;
        }

        String parseResultType = getResultTypeName(resultSingle);
        Intent intent = new Intent();
        // The scanned text becomes the intent's data URI. The raw type goes into "etaoResultType"
        // and the grouped name into "MaType".
        intent.setData(Uri.parse(resultSingle.text));
        intent.putExtra("etaoResultType", String.valueOf(resultSingle.type));
        intent.putExtra("MaType", parseResultType);

        // The result is set before finish so the launching activity receives it.
        activity.setResult(Activity.RESULT_OK, intent);

        notifyResult(true, intent);
        activity.finish();
        return true;
    }

    /**
     * The interrupted flag is not used. The host activity is cast to MPScanStarter, so it must
     * implement that interface.
     */
    @Override
    public void onScanFinish(MaScanResult result, boolean interrupted) {

        MPScanResult scanResult = MPScanResult.fromMaScanResult(result);
        if (isMicroApp) {
            ScanService service = (ScanService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(ScanService.class.getName());
            service.notifyScanFinish(activity, scanResult, (MPScanStarter) activity);
        } else {
            MPScanServiceImpl.getInstance().notifyScanFinish(activity, scanResult, (MPScanStarter) activity);
        }
    }

    /**
     * Converts each result in order into a list and passes the whole list to the service in one
     * call.
     */
    @Override
    public void onBatchScanFinish(MaScanResult[] result, boolean interrupted) {

        List<MPScanResult> scanResults = new ArrayList<>();
        for (MaScanResult resultSingle : result) {
            scanResults.add(MPScanResult.fromMaScanResult(resultSingle));
        }
        if (isMicroApp) {
            ScanService service = (ScanService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(ScanService.class.getName());
            service.notifyScanFinish(activity, scanResults, (MPScanStarter) activity);
        } else {
            MPScanServiceImpl.getInstance().notifyScanFinish(activity, scanResults, (MPScanStarter) activity);
        }
    }

    /**
     * Forwards the error to the service chosen by isMicroApp, together with the host activity.
     */
    @Override
    public void onScanError(MPScanError scanError) {

        if (isMicroApp) {
            ScanService service = (ScanService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(ScanService.class.getName());
            service.notifyScanError(activity, scanError);
        } else {
            MPScanServiceImpl.getInstance().notifyScanError(activity, scanError);
        }
    }

    /**
     * Also reached from onBackPressed with the new UI, where it may run more than once.
     */
    @Override
    public void onScanCancel() {

        if (isMicroApp) {
            ScanService service = (ScanService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(ScanService.class.getName());
            service.notifyScanCancel(activity);
        } else {
            MPScanServiceImpl.getInstance().notifyScanCancel(activity);
        }
    }
}
