/*
 * A foreground service that polls for new dispatch messages every 20 seconds on a background
 * HandlerThread, but only while a saved login token exists. Each message result arrives through
 * getMsgSuccess. That method pushes badge counts to the top H5 page. When the newest record is
 * new, it plays a sound through ExoPlayer and queries the task. getTaskSuccess then opens
 * TransparentActivity if an activity is active, or otherwise caches the popup data. The static
 * mMyMsgRemindModel is shared with the static ServiceHandler, and msgId stops the same record from
 * being handled twice. Audio focus is requested for each sound and given up when playback ends or
 * the player is released.
 */
package com.priratro.delivery.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.priratro.MyApplication;
import com.priratro.delivery.R;
import com.priratro.delivery.bean.MyMsgRemindBean;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.model.AcceptOrderTaskQueryModel;
import com.priratro.delivery.model.MyMsgRemindModel;
import com.priratro.delivery.utils.PopupCacheManager;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.AcceptOrderTaskQueryView;
import com.priratro.delivery.view.MyMsgRemindView;
import com.priratro.delivery.view.TransparentActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.gson.Gson;
import com.quaretor.slark.impl.core.Slark;
import com.quaretor.slark.service.core.api.H5Page;

import java.util.List;

/**
 * The service passes itself to both models as the callback target, so getMsgSuccess and
 * getTaskSuccess run when those models deliver results.
 */
public class OrderSoundService extends Service implements MyMsgRemindView, AcceptOrderTaskQueryView {
    private static final String TAG = OrderSoundService.class.getSimpleName();

    /**
     * A single binder is created per instance; every bound client gets this same object.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created and acquired once with a timeout; released in onDestroy only if still held.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Bound to the looper of thread and reposts its own message, which keeps polling running until
     * onDestroy clears it.
     */
    private ServiceHandler mServiceHandler;
    private ExoPlayer player;
    /**
     * Delay in milliseconds between polls: 20000 ms is 20 seconds.
     */
    private static final int INTERVAL = 20000;

    /**
     * Static so the static ServiceHandler can reach it without a reference to the service;
     * onDestroy sets it to null, after which the handler skips getMsg.
     */
    private static MyMsgRemindModel mMyMsgRemindModel;

    // 线程
    private HandlerThread thread;
    /**
     * Id of the last record that played a sound, kept only in memory, so a new service instance
     * starts comparing afresh.
     */
    private String msgId = "";
    private AcceptOrderTaskQueryModel mAcceptOrderTaskQueryModel;

    private static final String CHANNEL_ID = "OrderSoundChannel";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Set only after setup succeeds; onStartCommand repeats setup while it is false, and onDestroy
     * only calls stopForeground when it is true.
     */
    private boolean isForeground = false;
    /**
     * Non-null only on the API 26+ path; abandonAudioFocus uses it to choose the matching abandon
     * call.
     */
    private AudioFocusRequest focusRequest;

    @Override
    public void getMsgSuccess(MyMsgRemindBean myMsgRemindBean) {
        if(myMsgRemindBean == null){
            Log.d(TAG, "获取派单消息: 返回的数据为null");
            return;
        }
        Log.d(TAG, "获取派单消息: 状态码为" + myMsgRemindBean.getCode());
        // getCode() is compared with equals for 401 but unboxed with == for 200; any other code is
        // only logged.
        if(myMsgRemindBean.getCode().equals(401)){
            Log.d(TAG, "token失效");
        }else if(200 == myMsgRemindBean.getCode()){
            //上传我要抢单订单红点数
            MyMsgRemindBean.ResultDTO datas=myMsgRemindBean.getResult();
            // Badge counts are sent on every successful poll, even when the record list is empty.
            uploadOrderGrabbingNum(datas.getOrderGrabbingNum(),datas.getMyTaskNum());

            List<MyMsgRemindBean.ResultDTO.TbSendMsgRecordDtoListDTO> resultList = myMsgRemindBean.getResult().getTbSendMsgRecordDtoList();
            Log.d(TAG,"派单消息有: " + resultList.size() + "条");
            // Only the first record is examined, so a list of [A, B] where A has type "03"
            // triggers nothing, even if B is type "01".
            if(resultList.size() > 0){
                MyMsgRemindBean.ResultDTO.TbSendMsgRecordDtoListDTO record = resultList.get(0);
                if("01".equals(record.getMsgType()) || "02".equals(record.getMsgType()) || "04".equals(record.getMsgType())){
                    Log.d(TAG,"msgId: " + msgId + "，getMsgId: " + record.getMsgId());
                    // Example: poll one returns first record "m1", which plays the sound, queries
                    // the task and stores "m1"; poll two returns "m1" again and is skipped; poll
                    // three returns "m2" and triggers both again.
                    if(!msgId.equals(record.getMsgId())){
                        //播放订单带提示音
                        playOrderSound(R.raw.order_new);
                        msgId = record.getMsgId();
                        // onDestroy nulls this field, so it is rebuilt here if a result arrives
                        // later.
                        if(mAcceptOrderTaskQueryModel == null){
                            mAcceptOrderTaskQueryModel = new AcceptOrderTaskQueryModel(this);
                        }
                        mAcceptOrderTaskQueryModel.taskQuery(record.getMsgId(),record.getMainId(),record.getMsgType());
                    }
                }
            }
        }
    }

    /**
     * 上传我要抢单订单红点数到H5页面
     *
     * @param orderGrabbingNum 我要抢单订单红点数
     * @param myTaskNum 我的任务订单红点数
     */
    private void uploadOrderGrabbingNum(Integer orderGrabbingNum, Integer myTaskNum) {
        Log.d(TAG, "我要抢单订单红点数量: " + orderGrabbingNum + ",我的任务数量："+myTaskNum);
        JSONObject data = new JSONObject();
        if (orderGrabbingNum != null) {
            data.put("orderNum", orderGrabbingNum);
        }
        if(myTaskNum != null){
            data.put("myTaskNum", myTaskNum);
        }
        if (Slark.getService().getTopSession() != null) {
            H5Page h5Page = Slark.getService().getTopSession().getTopPage();
            if (h5Page != null) {
                h5Page.getBridge().sendDataWarpToWeb("orderGrabbingNumChange", data, null);
            }
        }
    }

    /**
     * Lets clients in the same process get the running instance directly, for example to call
     * playOrderSound.
     */
    public class LocalBinder extends Binder {
        public OrderSoundService getService() {
            return OrderSoundService.this;
        }
    }

    /**
     * Static so it holds no reference to the service; it reads the model through the static field
     * instead.
     */
    private static final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the background thread. Every message schedules the next one after INTERVAL
         * whether or not a token exists, so polling continues while logged out and stops only when
         * onDestroy removes the pending messages.
         */
        @Override
        public void handleMessage(Message msg) {
            String token = SpUtil.getDengLuBZ();
            // 打印当前的token
            Log.d(TAG, "handleMessage-token: " + (token.isEmpty() ? "token为空" : "token正常"));
            // 如果token可用，则获取接单需要的数据
            if (!TextUtils.isEmpty(token)) {
                // A local copy keeps the null check and the call on the same reference, even if
                // onDestroy clears the field meanwhile.
                MyMsgRemindModel model = mMyMsgRemindModel;
                if(model != null){
                    model.getMsg();
                }
            }
            sendEmptyMessageDelayed(0, INTERVAL);
        }
    }

    /**
     * Pauses on transient or permanent loss and resumes on gain; other focus changes, such as
     * ducking, are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (player == null) {
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resume playback
                    if (!player.isPlaying()) {
                        player.play();
                    }
                    break;
            }
        }
    };

    /**
     * The channel must exist before startForeground on API 26+. If any step throws, the service
     * calls stopSelf and isForeground stays false, so onStartCommand would attempt the setup again
     * if it runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // 创建通知渠道
            createNotificationChannel();

            // 启动前台服务，确保显示通知
            startForeground(NOTIFICATION_ID, createNotification());

            acquireWakeLock();
            // 初始化播放器
            initExoPlayer();

            initHandlerThread();

            isForeground = true;
        } catch (Exception e) {
            Log.e(TAG, "启动新订单前台服务失败：" + e.getMessage(), e);
            // 如果启动前台服务失败，停止服务
            stopSelf();
        }
    }

    // 初始化定时拉前台消息，线程中使用
    private void initHandlerThread(){
        if(mMyMsgRemindModel == null){
            mMyMsgRemindModel = new MyMsgRemindModel(this);
        }
        if(mAcceptOrderTaskQueryModel == null) {
            mAcceptOrderTaskQueryModel = new AcceptOrderTaskQueryModel(this);
        }
        // 在线程中启动定时任务或其他操作
        if (thread == null) {
            thread = new HandlerThread("DataFetcherThread");
            thread.start();
        }
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(thread.getLooper());
            mServiceHandler.sendEmptyMessage(0);
        }
    }

    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DataFetcher:WakeLock");
            // 10*60*1000L is 600000 ms, or 10 minutes, after which the lock releases itself;
            // because mWakeLock stays non-null, acquireWakeLock does not acquire it again.
            mWakeLock.acquire(10*60*1000L);
        }
    }

    /**
     * Any exception is logged and leaves player null, and playOrderSound then returns without
     * playing.
     */
    private void initExoPlayer(){
        try{
            if (player == null) {
                // 1.设置播放媒体源工厂，使用DefaultDataSource.Factory加载多种数据封装mediaSourceFactory
                player = new ExoPlayer.Builder(this)
                        .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this)))
                        .build();

                // 设置音频属性
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(C.USAGE_NOTIFICATION)
                        .setContentType(C.AUDIO_CONTENT_TYPE_SONIFICATION)
                        .build();

                // 设置播放器音频属性，不处理音频焦点
                player.setAudioAttributes(audioAttributes, false);
                // 设置播放器处理音频噪声
                player.setHandleAudioBecomingNoisy(true);
                // Each sound plays once, so STATE_ENDED is reached once per play and triggers
                // abandonAudioFocus.
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                // 提示音播完后释放音频焦点
                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        if (playbackState == Player.STATE_ENDED) {
                            abandonAudioFocus();
                        }
                    }
                });

            }
        }catch(Exception e){
            Log.d(TAG, "initExoPlayer: " + e.getMessage());
        }
    }

    /**
     * Requests transient focus with notification attributes. On API 26+ the request is kept in
     * focusRequest for the later abandon; older versions use the stream-based call with the same
     * listener.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new android.media.AudioAttributes.Builder()
                            .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setOnAudioFocusChangeListener(afChangeListener)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(afChangeListener,
                    AudioManager.STREAM_NOTIFICATION,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Clearing focusRequest means a second call, such as STATE_ENDED followed by releasePlayer,
     * takes the listener-based branch.
     */
    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        } else {
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }

    /**
     * Setup is skipped when onCreate already succeeded, so repeated start commands do not create a
     * second thread, player or wake lock.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isForeground) {
            // 创建通知渠道
            createNotificationChannel();
            // 启动前台服务
            startForeground(NOTIFICATION_ID, createNotification());

            isForeground = true;
            acquireWakeLock();
            // 初始化播放器
            initExoPlayer();

            initHandlerThread();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Teardown runs in this order: leave the foreground state, release the wake lock, release the
     * player and focus, drop the models, stop pending polls, and finally end the thread.
     */
    @Override
    public void onDestroy() {
        if (isForeground) {
            // 停止前台服务并取消通知
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            isForeground = false;
        }
        // 释放 WakeLock
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // 释放播放器
        releasePlayer();

        // 清理其他资源
        if(mMyMsgRemindModel != null){
            mMyMsgRemindModel = null;
        }
        if(mAcceptOrderTaskQueryModel != null){
            mAcceptOrderTaskQueryModel = null;
        }
        // 清理 Handler 和 Thread
        if (mServiceHandler != null) {
            // Removing pending messages first makes sure no further poll runs, since quitSafely
            // can still deliver messages that are already due.
            mServiceHandler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quitSafely();
            try {
                // Blocks the calling thread until any poll in progress on the handler thread
                // returns.
                thread.join();
                thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        abandonAudioFocus();
    }

    public void playOrderSound(int musicId) {
        if(player == null){
            return;
        }
        // 构建音乐 Uri
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + musicId);
        // 构建 MediaItem
        MediaItem mediaItem = MediaItem.fromUri(soundUri);
        // 设置媒体项到播放器
        player.setMediaItem(mediaItem);
        // 请求音频焦点
        requestAudioFocus();
        // 准备播放器
        player.prepare();
        // 开始播放
        player.play();


    }

    /**
     * An ongoing notification keeps the foreground service visible; PRIORITY_HIGH applies before
     * API 26, while on API 26+ the channel's low importance governs.
     */
    private Notification createNotification() {
        Log.d(TAG, "createNotification: 创建通知成功");
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("订单通知")
                .setContentText("监听新订单通知中")
                .setSmallIcon(R.drawable.login_logo)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .build();
    }

    /**
     * Called from both onCreate and onStartCommand; creating a channel whose id already exists
     * does not create a second channel.
     */
    private void createNotificationChannel() {
        // Android 8.0及以上需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        "订单通知",
                        NotificationManager.IMPORTANCE_LOW  // 低重要性
                );
                // 设置渠道描述
                channel.setDescription("监听新订单通知中");
                channel.setShowBadge(false);    // 不显示角标
                // VISIBILITY_SECRET hides the notification on the lock screen.
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);  // 锁屏不显示

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                } else {
                    Log.e(TAG, "NotificationManager获取失败");
                }
            } catch (Exception e) {
                Log.e(TAG, "创建通知渠道失败：" + e.getMessage(), e);
            }
        }
    }

    /**
     * Acts only when the code is 200 and the receiver list is non-empty. If the application
     * context is not MyApplication, nothing further happens. An active activity count above zero
     * launches the popup directly; otherwise the data is cached for later.
     */
    @Override
    public void getTaskSuccess(TaskQueryRetData taskQueryRetData, String msgId, String mainId, String msgType) {
        if (200 == taskQueryRetData.getCode()) {
            Log.e(TAG, "msgType:" + msgType + " mainId:" + mainId);
            if (taskQueryRetData.getResult() != null && taskQueryRetData.getResult().getReceiverList() != null && taskQueryRetData.getResult().getReceiverList().size() > 0) {
                Log.d(TAG, "getTaskSuccess-mainId: " + taskQueryRetData.getResult().getMainId());
                // 判断app是否在前台后台
                if(getApplicationContext() instanceof MyApplication){
                    MyApplication app = (MyApplication) getApplicationContext();
                    Log.d(TAG,"getTaskSuccess app是否在前后台: " + app.getActiveActivityCount());
                    if(app.getActiveActivityCount() > 0){
                        Intent intent = new Intent(this, TransparentActivity.class);
                        //指定Task堆栈运行.在服务等非活动中启动活dong借用一个透明的dong弹出j较好，
                        //否则在服务中负责打开弹出对话框，关闭弹出对话框时会直接回到桌面
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(TransparentActivity.MSG_ID, msgId);
                        intent.putExtra(TransparentActivity.MAIN_ID, mainId);
                        intent.putExtra(TransparentActivity.MSG_TYPE, msgType);
                        intent.putExtra(TransparentActivity.TASKQUERYRET_DATA, taskQueryRetData);

                        startActivity(intent);
                    }else{
                        // 缓存弹窗数据
                        taskQueryRetData.getResult().setMsgId(msgId);
                        taskQueryRetData.getResult().setMsgType(msgType);
                        taskQueryRetData.getResult().setMsgMainId(mainId);
                        Gson gson = new Gson();
                        String taskQueryRetDataStr = gson.toJson(taskQueryRetData);
                        PopupCacheManager.getInstance(getApplicationContext()).cachePopupData(taskQueryRetDataStr);
                    }
                }
            }
        }
    }
}
