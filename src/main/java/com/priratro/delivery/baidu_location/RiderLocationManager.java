/*
 * Keeps one process-wide location client running and turns each successful fix into a listener
 * callback, a saved copy in SpUtil preferences and two kinds of upload. Fixes arrive on the SDK
 * listener and are sorted into success or error by their LocType. Each result is then posted to
 * the main thread, where the listener is told first and the upload path runs next. The upload path
 * stores latitude, longitude, address and city, and only while SpUtil.getDengLuBZ() is non-empty
 * does it send a single point on every third fix and queue each point for batch sending once ten
 * or more are waiting. Network requests run on RxJava's io scheduler, and their results come back
 * on the main thread.
 */
package com.priratro.delivery.baidu_location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.priratro.delivery.bean.BaseParams;
import com.priratro.delivery.bean.UpLoadLatLngBean;
import com.priratro.delivery.bean.UploadLocationParam;
import com.priratro.delivery.bean.UploadReceiveRiderPositionParam;
import com.priratro.delivery.net.MyHttp;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.component.deviceid.api.UMPDeviceId;
import com.quaretor.slark.impl.core.Slark;
import com.quaretor.slark.service.core.api.H5Page;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RiderLocationManager {
    private static final String TAG = "RiderLocationManager";
    // 最大重试次数
    private static final int MAX_RETRY_COUNT = 3;

    // 单例模式：volatile保证可见性，避免指令重排
    private static volatile RiderLocationManager INSTANCE;
    // 百度定位客户端
    private LocationClient mLocationClient;
    // 定位扫描间隔，单位毫秒
    private int currentScanSpan = 3000;

    // 主线程Handler：通过Handler切换到主线程回调
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 重试计数
    private int retryCount = 0;

    // 对外回调接口
    private OnRiderLocationChangeListener mLocationChangeListener;

    // 应用级Context，避免Activity/Service内存泄漏
    private Context mContext;

    /**
     * Latest successful fix, set in notifyLocationSuccess before the main-thread post, so
     * getBDLocation can return it before the listener has seen it.
     */
    private BDLocation bdLocation;

    /**
     * Static cadence counter for single-point uploads: -1 means the next eligible fix uploads at
     * once, after which it cycles so that one fix in every three is sent; reInitLocationClient
     * puts it back to -1.
     */
    private static int count = -1;

    /**
     * Queued batch points, each a map with keys lng, lat and t; it grows by one per eligible fix
     * and is trimmed from the front when a batch request ends.
     */
    private List<Map<String, Object>> locationList = new ArrayList<>();

    // 批量上传进行中：同一时间只发一批
    private boolean batchInFlight = false;


    // ========================================== 单例核心结构 ==========================================
    /**
     * 私有构造：防止外部new创建，使用上下文避免内存泄漏（必须用ApplicationContext）
     */
    private RiderLocationManager(Context context) {
        mContext = context.getApplicationContext();
        // Building the singleton already starts the client, so the first getInstance call begins
        // delivering fixes without a separate startLocation call.
        initLocationClient();
    }

    /**
     * 双重校验锁获取单例：保证多线程下唯一实例，同时提升效率（避免每次加锁）
     */
    public static RiderLocationManager getInstance(Context context) {
        // Once an instance exists, the context passed on later calls is ignored; after destroy()
        // clears INSTANCE, the next call builds a new instance with a new client.
        if (INSTANCE == null) {
            synchronized (RiderLocationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RiderLocationManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 设置定位变更监听
     */
    public void setOnLocationChangeListener(OnRiderLocationChangeListener listener) {
        // Only one listener is held, so setting a new one replaces the old; passing null stops
        // callbacks, but saving and uploading of fixes still go on.
        this.mLocationChangeListener = listener;
    }

    // ========================================== 百度LocationClient核心配置 ==========================================
    /**
     * 初始化LocationClient：创建客户端、设置定位参数、注册监听并启动定位
     */
    private void initLocationClient() {
        // Failures here are only logged and the caller gets no signal; the control methods below
        // each check the client for null before using it.
        try {
            // 1. 创建LocationClient实例
            mLocationClient = new LocationClient(mContext);
            // 2. 配置LocationClientOption
            LocationClientOption option=getLocationClientOption();
            mLocationClient.setLocOption(option);

            // 3. 注册定位监听（结果通过Handler切换到主线程回调）
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // A null result is reported as an error and never reaches the saving or upload
                    // path.
                    if (bdLocation == null) {
                        Log.e(TAG, "定位结果为空");
                        notifyLocationError("定位结果为空");
                        return;
                    }

                    // LocType枚举：判断定位是否成功与失败原因
                    int locType = bdLocation.getLocType();
                    // 视为成功的类型码（61=GPS，161=网络，66=离线，以及602、601）
                    if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation || locType == 66 || locType == 602 || locType == 601) {
                        notifyLocationSuccess(bdLocation);
                    } else {
                        // Every other code goes to the listener with its number and the SDK's own
                        // description text, and nothing is saved for it.
                        String errorMsg = "定位失败，错误码：" + locType + "，原因：" + bdLocation.getLocTypeDescription();
                        Log.e(TAG, errorMsg);
                        notifyLocationError(errorMsg);
                    }
                }
            });

            // 4. 启动定位
            mLocationClient.start();

        } catch (Exception e) {
            Log.d(TAG,"初始化LocationClient失败，失败原因: "+e.getMessage());
        }
    }

    /**
     * 重新初始化客户端：重置计数器，释放旧实例后重新创建
     */
    private void reInitLocationClient() {
        // Resetting the cadence makes the first fix from the new client upload at once.
        count = -1;

        // The old client is stopped and dropped before the new one is created, so only the new
        // client keeps its listener active.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        initLocationClient();
    }

    /**
     * 配置LocationClientOption参数
     */
    private LocationClientOption getLocationClientOption(){
        // The span is read each time an option is built, so a new value of currentScanSpan takes
        // effect only when initLocationClient runs again.
        Log.d(TAG, "initLocationClient: 初始化定位客户端，scanSpan=" + currentScanSpan);
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式：高精度优先（GPS+网络），适合配送等需精准定位场景
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置定位间隔
        option.setScanSpan(currentScanSpan);
        // 设置坐标类型：百度经纬度坐标bd09ll
        option.setCoorType("bd09ll");
        // 设置反地址解析：获取逆地址信息，需打开新版本rgc开关
        option.setIsNeedAddress(true);
        // 允许使用GPS定位：需注意6.0+动态权限已授予
        option.setOpenGnss(true);
        // stop时不忽略结束定位服务
        option.setIgnoreKillProcess(false);
        // 设置WiFi缓存超时时间：120秒
        option.setWifiCacheTimeOut(120*1000);
        // 开启新版本逆地址解析
        option.setNeedNewVersionRgc(true);
        // 不接受模拟GPS定位结果
        option.setEnableSimulateGps(false);
        // 设置定位模式：定时定位
        option.setOnceLocation(false);

        // GPS有效时按固定频率输出GPS结果
        option.setLocationNotify(true);
        return option;
    }

    // ========================================== 定位控制方法 ==========================================
    /**
     * 开启定位：对外提供控制入口
     */
    public void startLocation() {
        // Starts only a client that exists and is not running, so repeated calls do nothing; a
        // client cleared by destroy() is not recreated here.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
            Log.d(TAG, "定位服务已启动");
        }
    }

    /** Asks the client for a fix now. */
    public void requestLocation() {
        // Uses the client already configured; with no client the call does nothing.
        if (mLocationClient != null) mLocationClient.requestLocation();
    }

    /**
     * 停止定位：释放资源，避免后台耗电
     */
    public void stopLocation() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            Log.d(TAG, "定位服务已停止");
        }
    }

    /**
     * 销毁资源：退出定位场景时调用，彻底释放客户端
     */
    public void destroy() {
        // Stops the client first, then drops both the client and the singleton, so the next
        // getInstance call starts from a fresh instance with an empty batch list and no listener.
        stopLocation();
        if (mLocationClient != null) {
            mLocationClient = null;
        }
        INSTANCE = null;
    }

    // ========================================== 回调方法：切换到主线程 ==========================================
    private void notifyLocationSuccess(BDLocation bdLocation) {
        // The fix is stored before posting, so getBDLocation already returns it while the
        // main-thread callback is still pending.
        setBDLocation(bdLocation);
        // The listener runs before the upload path, and both run on the main thread, which is also
        // where the batch list is trimmed after a request.
        mMainHandler.post(() -> {
            // 回调到主线程：地图绘制、UI更新均在主线程
            if (mLocationChangeListener != null) {
                mLocationChangeListener.onLocationSuccess(bdLocation);
            }
            // 保存并上传定位数据
            uploadLocationToServer(bdLocation);
        });
    }

    private void notifyLocationError(String errorMsg) {
        // Errors only reach the listener; nothing is saved locally or uploaded for them.
        mMainHandler.post(() -> {
            if (mLocationChangeListener != null) {
                mLocationChangeListener.onLocationError(errorMsg);
            }
        });
    }

    private void setBDLocation(BDLocation bdLocation){
        this.bdLocation=bdLocation;
    }

    public BDLocation getBDLocation(){
        return bdLocation;
    }

    // ========================================== 业务扩展：定位数据上传 ==========================================
    /**
     * 处理定位数据：保存到本地，登录状态有效时上传到服务器
     */
    private void uploadLocationToServer(BDLocation bdLocation) {
        // 1. 提取定位数据（纬度、经度、精度）
        String locDesc = bdLocation.getAddrStr(); // 当前地址信息
        Log.d(TAG, "定位成功：纬度=" + bdLocation.getLatitude()
                + "，经度=" + bdLocation.getLongitude()
                + "，精度=" + bdLocation.getRadius() + "米"
                + "，地址=" + locDesc);

        // The local save happens for every successful fix, even when uploads are skipped.
        saveLocationSp(bdLocation);

        // An empty login value stops both the single-point upload and the batch queue, so no
        // points are queued while it is empty.
        if (!TextUtils.isEmpty(SpUtil.getDengLuBZ())){
            uploadLocation(bdLocation);
        }else{
            Log.d(TAG,"onReceiveLocation: token失效了，不上传经纬度");
        }
    }

    private void uploadLocation(BDLocation bdLocation){
        //每9秒调用1次的上传定位经纬度
        regularlyUploadLongitudeAndLatitude(bdLocation);

        //保存批量上传定位数据到集合，批量上传，当集合达到10个时上传
        saveLocation(bdLocation.getLatitude(),bdLocation.getLongitude());
        // The check is ten or more, not exactly ten, because points keep arriving while a batch is
        // in flight; with the flag set the list can reach 11 or 12, and the next fix after the
        // flag clears sends them all.
        if(locationList.size()>=10){
            uploadReceiveRiderPosition();
        }
    }

    private void regularlyUploadLongitudeAndLatitude(BDLocation bdLocation){
        Log.d(TAG,"计数器: "+count);
        //每9秒调用1次的上传定位经纬度
        if (count == -1 || count == 3){
            count = 0;
            String deviceUUID = UMPDeviceId.INSTANCE.getDeviceId(mContext);
            uploadData(bdLocation.getLatitude(),bdLocation.getLongitude(),deviceUUID);
        }
        count++;
    }

    private void saveLocationSp(BDLocation bdLocation){

        //纬度
        if (!SpUtil.getLatitude().equals(String.valueOf(bdLocation.getLatitude()))){

            Log.d(TAG,"SpUtil.getLatitude(): "+SpUtil.getLatitude()+"，bdLocation.getLatitude(): "+bdLocation.getLatitude());

            SpUtil.putLatitude(bdLocation.getLatitude() + "");
        }

        //经度
        if (!SpUtil.getLongitude().equals(String.valueOf(bdLocation.getLongitude()))){

            Log.d(TAG,"SpUtil.getLongitude(): "+SpUtil.getLongitude()+"，bdLocation.getLongitude(): "+bdLocation.getLongitude());

            SpUtil.putLongitude(bdLocation.getLongitude() + "");

            //具体位置
            String locationDescription = bdLocation.getAddrStr();
            if (!TextUtils.isEmpty(locationDescription)){
                SpUtil.putAddrstr(locationDescription);
            }else{
                SpUtil.putAddrstr("");
            }
        }

        // A fix with no city leaves the stored city as it was and sends nothing to the web page.
        if (TextUtils.isEmpty(bdLocation.getCity())){
            return;
        }

        //城市名称
        if (!SpUtil.getCity().equals(bdLocation.getCity())){

            Log.d(TAG,"SpUtil.getCity(): "+SpUtil.getCity()+"，bdLocation.getCity(): "+bdLocation.getCity());

            SpUtil.putCity(bdLocation.getCity());

            Log.d(TAG, "原生城市名称: " + bdLocation.getCity());

            // On a city change, the top page of the top Slark session, if there is one, receives a
            // cityNameChange event carrying cityName; with no session or page the city is still
            // saved.
            JSONObject cityData = new JSONObject();
            cityData.put("cityName", bdLocation.getCity());

            if (Slark.getService().getTopSession() != null) {
                H5Page h5Page = Slark.getService().getTopSession().getTopPage();
                if (h5Page != null) h5Page.getBridge().sendDataWarpToWeb("cityNameChange",  cityData, null);
            }
        }

    }

    //发送上传定位经纬度请求
    private void uploadData(double latitude,double longitude, String terminalNo){

        // The request runs on the io scheduler and its parsed reply goes to an empty consumer, so
        // the request itself is the only effect of this method.
        Observable.create((ObservableEmitter<UpLoadLatLngBean> emitter) -> {

            try {
                UploadLocationParam uploadLocationParam=new UploadLocationParam();
                BaseParams.HeadBean headBean=new BaseParams.HeadBean();
                headBean.setFuncCode("delivery/my/uploadLocation");
                headBean.setRequestType("post");

                UploadLocationParam.BodyBean bodyBean=new UploadLocationParam.BodyBean();
                bodyBean.setLatitude(String.valueOf(latitude));
                bodyBean.setLongitude(String.valueOf(longitude));
                bodyBean.setAppVersion("1.2.6");
                Log.d(TAG,"uploadData-设备token: "+SpUtil.getDeviceTokenSave());
                bodyBean.setDeviceToken(SpUtil.getDeviceTokenSave());
                bodyBean.setTerminalNo(terminalNo);

                uploadLocationParam.setHead(headBean);
                uploadLocationParam.setBody(bodyBean);

                String url = "https://gateway.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action";

                //发送网络请求
                String postJson = MyHttp.getInstance().doPost(url, uploadLocationParam);

                String jsonStr = postJson;

                // A reply that is null or does not start with { or [ after trimming is logged and
                // dropped without parsing.
                if (jsonStr==null || !jsonStr.trim().startsWith("{") && !jsonStr.trim().startsWith("[")) {
                    Log.e(TAG,"Invalid JSON data: " + jsonStr);
                    return;
                }
                if (!TextUtils.isEmpty(postJson)){
                    //解析返回的result
                    Log.d(TAG,"上传定位经纬度成功返回的结果: "+postJson);

                    UpLoadLatLngBean latLngBean = JSON.parseObject(postJson, UpLoadLatLngBean.class);
                    // Nothing is emitted for an empty reply or a null parse result, and parse
                    // exceptions are caught and logged below.
                    if (latLngBean!=null){emitter.onNext(latLngBean);}

                }

            } catch (Exception e) {
                Log.e(TAG,"JSON parsing failed: " + e.getMessage());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//切换到主线程进行更新UI操作
                .subscribe( result -> {
                }
        );

    }

    private void saveLocation(double lat, double lng){
        // Each point records t as the time it is queued, not the time the SDK produced the fix.
        Map<String,Object> itemValue=new HashMap<>();
        itemValue.put("lng",lng);
        itemValue.put("lat",lat);
        itemValue.put("t",dateRevert());
        locationList.add(itemValue);
    }

    private String dateRevert(){
        // The formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls; the fixed zone keeps the text the same whatever the device's zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        // 关键：设置时区为上海（UTC+8）
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String formatDate = formatter.format(date);
        System.out.println("时间戳: " + System.currentTimeMillis());
        System.out.println("格式化后: " + formatDate);
        return formatDate;
    }

    private void uploadReceiveRiderPosition(){
        Log.d(TAG,"经纬度集合大小: "+locationList.size());
        // Fixes that arrive while a batch is in flight stay in the list for the next batch.
        if (batchInFlight) {
            return;
        }
        // The flag is set before the request and cleared only in doFinally, so at most one batch
        // request is outstanding at a time.
        batchInFlight = true;
        // The copy fixes the batch size now: with 12 points queued, 12 are sent, and when the
        // request ends the first 12 are removed, keeping any points queued meanwhile.
        List<Map<String, Object>> batch = new ArrayList<>(locationList);
        Observable.create((ObservableEmitter<UpLoadLatLngBean> emitter) -> {

            UploadReceiveRiderPositionParam param=new UploadReceiveRiderPositionParam();
            BaseParams.HeadBean headBean=new BaseParams.HeadBean();
            headBean.setFuncCode("delivery/my/receiveRiderPosition");
            headBean.setRequestType("post");

            UploadReceiveRiderPositionParam.BodyBean bodyBean=new UploadReceiveRiderPositionParam.BodyBean();

            // A copy taken on the main thread is sent; the sent points leave the list on the main
            // thread when the request ends.
            bodyBean.setPos(batch);

            param.setHead(headBean);
            param.setBody(bodyBean);

            String url = "https://gateway.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action";

            //发送网络请求
            String postJson = MyHttp.getInstance().doPost(url,param);

            // An empty reply completes without emitting, so the subscribe consumer does not run,
            // but doFinally still removes the sent points.
            if (!TextUtils.isEmpty(postJson)){

                //解析返回的result
                String jsonStr = postJson;

                if (jsonStr==null || !jsonStr.trim().startsWith("{") && !jsonStr.trim().startsWith("[")) {
                    Log.e(TAG,"Invalid JSON data: " + jsonStr);
                    emitter.onComplete();
                    return;
                }

                Log.d(TAG,"批量上传定位经纬度成功返回的结果: "+postJson);

                // A parse exception here becomes an onError event, which the error consumer logs
                // after doFinally has trimmed the list.
                UpLoadLatLngBean latLngBean = JSON.parseObject(postJson, UpLoadLatLngBean.class);
                if (latLngBean!=null){emitter.onNext(latLngBean);}

            }
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//切换到主线程进行更新UI操作
                .doFinally(() -> {
                    //清空已发送的集合数据
                    locationList.subList(0, batch.size()).clear();
                    // doFinally runs after success, empty reply or error alike, so sent points are
                    // removed in every case and a batch that failed is not sent again.
                    batchInFlight = false;
                    Log.d(TAG,"uploadReceiveRiderPosition: 清空批量上传定位集合数据成功，现在的集合大小为："+ locationList.size());
                })
                .subscribe( result -> {

                            // A reply without a code counts as not 401.
                            if (Integer.toString(401).equals(result.getCode())){
                                // Only a code string equal to 401 takes this branch, and either
                                // outcome is only logged.
                                Log.d(TAG,"token获取失败");
                            }else{
                                Log.d(TAG,"token获取成功");
                            }

                        },
                        error -> Log.e(TAG, "批量上传定位经纬度失败: " + error.getMessage())
                );
    }
}
