/*
 * Runs a foreground Android service that keeps an ongoing notification up for Baidu location
 * tracking. onCreate creates the notification channel, puts the service in the foreground with a
 * notification on that channel and obtains the RiderLocationManager instance. Any exception there
 * stops the service. The Baidu LocationClient is built on a worker thread by initLocation,
 * configured by setLocationOption and given a BaiduLocationListener. onStartCommand asks the
 * system to recreate the service after it is killed. onDestroy removes the foreground state, then
 * stops the manager's location, then stops the client.
 */
package com.priratro.delivery.baidu_location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.priratro.delivery.R;

/*
 * 后台服务
 *
 * */
public class BadLocationService extends Service {

    private static final String TAG = BadLocationService.class.getSimpleName();
    private static final int LOCATION_INTERVAL = 3000;//定位 时间间隔
    /**
     * On Android 8.0 and later this id must name a channel that exists, which is why
     * createNotificationChannel runs before startForeground.
     */
    public static final String CHANNEL_ID = "location_channel";
    public static final int NOTIFICATION_ID = 1002;
    /**
     * Static, so code without a reference to the service can check it; it turns true only once
     * onCreate reaches the foreground and goes false in onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Assigned on the worker thread started by initLocation and cleared on the main thread in
     * onDestroy, so it stays null until that thread has run.
     */
    public LocationClient mLocationClient = null;
    private BaiduLocationListener baiduLocationListener;
    private RiderLocationManager mLocationManager;
    /**
     * Lets onDestroy call stopForeground only when startForeground succeeded.
     */
    private boolean isForeground = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "服务创建，开始初始化百度地图定位");
        try {
            // The channel has to exist before startForeground posts the notification on
            // CHANNEL_ID.
            createNotificationChannel();
            startForeground(NOTIFICATION_ID, createForegroundNotification());
            mLocationManager = RiderLocationManager.getInstance(this);
            // Both flags are set only when every earlier call succeeded; an exception leaves them
            // false, and stopSelf ends the service.
            isForeground = true;
            isRunning = true;

        } catch (Exception e) {
            Log.e(TAG, "启动前台服务失败：" + e.getMessage(), e);
            stopSelf();
        }
    }

    /**
     * The steps run in this order because setLocationOption dereferences mLocationClient and the
     * listener has to be registered before start. Failures are only logged, which can leave
     * mLocationClient assigned but not started.
     */
    private void initLocation() {
        new Thread(() -> {
            Log.d(TAG, "子线程初始化百度定位");
            try {
                mLocationClient = new LocationClient(getApplicationContext());

                // 设置定位参数
                setLocationOption();

                // 创建监听器
                baiduLocationListener = new BaiduLocationListener(BadLocationService.this);

                // 注册监听函数
                mLocationClient.registerLocationListener(baiduLocationListener);

                // 启动定位服务
                mLocationClient.start();

            } catch (Exception e) {
                Log.e(TAG, "子线程初始化百度定位失败：" + e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Asks for high-accuracy results in bd09ll with address text and GNSS on, every
     * LOCATION_INTERVAL ms (3000, so about one result each 3 s). mLocationClient must already be
     * non-null.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 设置高精度模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置坐标系类型
        option.setCoorType("bd09ll");
        // 设置扫描间隔时间（单位：ms）
        option.setScanSpan(LOCATION_INTERVAL);
        // 可选，设置是否使用gps
        option.setOpenGnss(true);
        // 设置是否需要地址信息
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
    }

    /**
     * 启动定位服务
     */
    private void startLocation() {
        // A client that exists but is stopped is restarted in place; when there is no client, or
        // it is already started, initLocation builds a new one.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
            Log.d(TAG, "定位服务已启动");
        } else {
            initLocation();
        }
    }

    /**
     * 停止定位服务
     */
    private void stopLocation() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            Log.d(TAG, "定位服务已停止");
        }
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26, so older versions skip this and NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // IMPORTANCE_LOW posts without sound and VISIBILITY_SECRET hides it on the lock
                // screen; errors are logged, not rethrown, so onCreate still reaches
                // startForeground.
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        "定位前台服务",
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setDescription("正在持续获取您的位置信息");
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.createNotificationChannel(channel);
                } else {
                    Log.e(TAG, "NotificationManager获取失败");
                }
            } catch (Exception e) {
                Log.e(TAG, "创建通知渠道失败：" + e.getMessage(), e);
            }
        }
    }

    /**
     * The notification uses CHANNEL_ID and NOTIFICATION_ID, which BaiduLocationListener also uses,
     * so its updates replace this notification.
     */
    private Notification createForegroundNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle("定位服务运行中")
                .setContentText("正在获取位置信息")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    /**
     * START_STICKY makes the system recreate the service after killing it and call this again,
     * possibly with a null intent, which is never read here; the manager is fetched only if still
     * null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * service服务被杀死，自己调用提醒
         * */
        if (mLocationManager == null) {
            mLocationManager = RiderLocationManager.getInstance(this); // 重新初始化管理器
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "服务被销毁，尝试重启服务");
        // The listener is unregistered before the client is stopped, and the client is dropped
        // afterwards, so a later start has to build a new one.
        if (isForeground) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            isForeground = false;
        }
        if (mLocationManager != null) {
            mLocationManager.stopLocation();
        }
        if (mLocationClient != null) {
            if (baiduLocationListener != null) {
                mLocationClient.unRegisterLocationListener(baiduLocationListener);
            }
            mLocationClient.stop();
            mLocationClient = null;
        }
        isRunning = false;

    }

}
