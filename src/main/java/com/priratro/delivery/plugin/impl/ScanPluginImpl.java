/*
 * Handles the scanCode bridge call. It asks for camera permission, then opens the full-screen
 * MPScan scanner, and when a code is read it sends the code to the page and plays a short scan
 * sound. pluginResult returns true at once, and the page's answer comes later from the scan
 * callback. Nothing is sent if the activity is gone, the permission is refused or the scan gives
 * no result. The ExoPlayer is created on grant, before the scanner starts, so playSound normally
 * finds it ready.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.adapter.MPScan;
import com.alipay.android.phone.scancode.export.adapter.MPScanCallbackAdapter;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;
import com.priratro.delivery.R;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.AlertDialogUtils;
import com.priratro.delivery.utils.StringConstantUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

/**
 * 扫描
 */
@PluginType("scanCode")
public class ScanPluginImpl implements IBasePlugin {
    private static final String TAG = ScanPluginImpl.class.getSimpleName();
    /**
     * Created lazily by initExoPlayer and kept for the life of the plugin; playSound returns early
     * while it is unset.
     */
    private ExoPlayer player;

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        requestPermission(h5Event.getActivity(), h5BridgeContext);
        return true;
    }

    /**
     * An activity that is null, finishing or destroyed stops here, because both the permission
     * request and the scanner need a live activity.
     */
    private void requestPermission(Activity activity, H5BridgeContext h5BridgeContext) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return;
        }
        UMPPermissionController.with(activity)
                .permission(Manifest.permission.CAMERA)
                .enableRetryStrategy(true)
                .onPermissionRequestFinished((isAllGranted, success, fail, requestCode) -> {
                    StringConstantUtils.printLog(isAllGranted, success, fail);
                    if (isAllGranted) {
                        initExoPlayer(activity);
                        startCameraActivity(activity, h5BridgeContext);
                    } else {
                        AlertDialogUtils.resetRequestPermissionDialog(activity, "扫描权限被拒绝", "请在权限设置中把权限设置打开!");
                    }
                    return null;
                }).run();
    }

    /**
     * 跳转到相机类
     */
    private void startCameraActivity(Activity activity, H5BridgeContext h5BridgeContext) {
        Log.d(TAG, "startCameraActivity: 跳转到相机类");
        ScanRequest scanRequest = new ScanRequest();
        MPScan.startMPaasScanFullScreenActivity(activity, scanRequest, new MPScanCallbackAdapter() {
            @Override
            public boolean onScanFinish(Context context, MPScanResult resultData, MPScanStarter scanStarter) {
                // Both branches finish the scanner activity passed in as context, returning the
                // user to the page.
                if (resultData != null) {
                    Log.d(TAG, "扫描返回的结果: " + resultData.getText());
                    Log.d(TAG, "扫描返回的结果: " + h5BridgeContext);
                    // The sound plays only when a result is sent, so a scan without a bridge
                    // context closes silently.
                    if (h5BridgeContext != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", true);
                        jsonObject.put("code", resultData.getText());
                        h5BridgeContext.sendBridgeResult(jsonObject);
                        playSound(activity);
                    }
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "条码为空", Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                }
                return false;
            }
        });

    }

    private void initExoPlayer(Context context) {
        // The plugin is kept between calls, so its one player is reused.
        if (player != null) {
            return;
        }
        player = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context)))
                .build();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_NOTIFICATION)  // 通知用途
                .setContentType(C.AUDIO_CONTENT_TYPE_SONIFICATION)  // 提示音内容类型
                .build();
        // Passing false tells ExoPlayer not to manage audio focus itself for this short tone.
        player.setAudioAttributes(audioAttributes, false);
        // 设置在音频输出变得嘈杂时暂停播放的处理方式
        player.setHandleAudioBecomingNoisy(true);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
    }

    private void playSound(Context context) {

        if (player == null) {
            Log.d(TAG, "playSound: player这个实例等于空");
         return;
        }
        // Points at the bundled raw resource scan through the android.resource scheme, built from
        // the package name and the numeric resource id.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.scan);

        MediaItem mediaItem = MediaItem.fromUri(uri);
        // The item is set and prepared again on every call, so the tone replays from the start for
        // each scan on the shared player.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }
}
