/*
 * Handles each Baidu location result. When the stored login value is non-empty, a result of an
 * accepted type updates the service's notification and goes to two upload paths; other types are
 * only logged. Every sixth accepted result is saved to SpUtil and posted alone by uploadData.
 * Every accepted result is also appended to locationList, which uploadReceiveRiderPosition posts
 * as one batch once it holds ten or more points. Both posts run on the RxJava io scheduler and
 * deliver on the main thread, and batchInFlight allows only one batch request at a time.
 */
package com.priratro.delivery.baidu_location;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.priratro.delivery.R;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BaiduLocationListener extends BDAbstractLocationListener {
    private static final String TAG = BaiduLocationListener.class.getSimpleName();
    /**
     * Static, so the six-step cycle is shared by every listener instance and carries over to a new
     * listener; starting at -1 makes the first result upload at once.
     */
    private static int count = -1;
    private Context context;
    /**
     * Holds the {lng, lat, t} points for the batch upload. Fixes are appended on the listener's
     * thread and the sent points removed on the main thread, so the list is synchronized.
     */
    private List<Map<String, Object>> locationList = Collections.synchronizedList(new ArrayList<>());
    // 批量上传进行中：同一时间只发一批
    private volatile boolean batchInFlight = false;
    /**
     * Shared by every call to dateRevert, which sets its time zone each time before formatting.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BaiduLocationListener(Context context) {
        this.context = context;
    }

    /**
     * Only the first group of location types counts as usable; any other code is logged with its
     * text and dropped, reaching neither the notification nor an upload.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        int type = bdLocation.getLocType();
        switch (type) {
            case BDLocation.TypeGpsLocation:
            case 66:
            case BDLocation.TypeNetWorkLocation:
            case 601:
            case 602:
                /*
                 * 判断登录状态
                 * */
                if (!TextUtils.isEmpty(SpUtil.getDengLuBZ())) {
                    updateNotification(bdLocation.getAddrStr());
                    uploadLocation(bdLocation, type);
                } else {
                    Log.d(TAG, "onReceiveLocation: token失效了，不上传经纬度");
                }
                break;
            case 0:
                Log.e(TAG, " 定位错误码: " + type + ",无效定位结果");
                break;
            case BDLocation.TypeCriteriaException:
                Log.e(TAG, " 定位错误码: " + type + ",无法定位结果");
                break;
            case 63:
                Log.e(TAG, " 定位错误码: " + type + ",网络连接失败");
                break;
            case 162:
                Log.e(TAG, " 定位错误码: " + type + ",server解密定位请求失败，请检查SO文件是否加载正常");
                break;
            case 505:
                Log.e(TAG, " 定位错误码: " + type + ",server校验KEY失败，请确认KEY合法");
                break;
            case 167:
                Log.e(TAG, " 定位错误码: " + type + ",server定位失败，没有对应的位置信息");
                break;
            case 67:
                Log.e(TAG, " 定位错误码: " + type + ",离线定位失败结果");
                break;
            case 68:
                Log.e(TAG, " 定位错误码: " + type + ",离线定位成功结果 ，已取消");
                break;
            case 69:
            case 70:
            case 71:
                Log.e(TAG, " 定位错误码: " + type + ",定位服务开关未打开导致定位失败");
                break;
            default:
                Log.e(TAG, " 定位错误码: " + type + ",要去百度查这个错误码是多少");
                break;
        }
    }

    /**
     * A null or empty address falls back to the fixed text, and the notification is reposted with
     * low priority on every accepted result.
     */
    private void updateNotification(String address) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BadLocationService.CHANNEL_ID)
                .setContentTitle("获取定位中")
                .setContentText(TextUtils.isEmpty(address) ? "正在持续获取您的位置信息" : "当前位置：" + address)
                .setSmallIcon(R.mipmap.login_logo)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.notify(BadLocationService.NOTIFICATION_ID, builder.build());
    }

    /**
     * The single-point cycle runs first, then the point is buffered, and only then is the size
     * checked, so the tenth buffered point is itself part of the batch it triggers.
     */
    private void uploadLocation(BDLocation location, int type) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        Log.e(TAG, "经度：" + latitude + "，纬度: " + longitude + ",成功状态码：" + type + ", 定位类型: " + location.getLocTypeDescription());
        //定时上传经纬度
        regularlyUploadLongitudeAndLatitude(location);

        // Every fix is stored; once ten points are buffered the batch upload starts.
        saveLocation(latitude, longitude);
        // Example: with 9 points buffered, the next one makes 10 and starts a batch; the 11th,
        // 12th and later each call uploadReceiveRiderPosition again but return at the
        // batchInFlight check.
        if (locationList.size() >= 10) {
            //开始调用接口
            uploadReceiveRiderPosition();
        }
    }

    private void saveLocation(double latitude, double longitude) {
        Map<String, Object> longitudeAndLatitude = new HashMap<>();
        longitudeAndLatitude.put("lng", longitude);
        longitudeAndLatitude.put("lat", latitude);
        longitudeAndLatitude.put("t", dateRevert());
        locationList.add(longitudeAndLatitude);
    }

    /**
     * 单独上传经纬度
     */
    private void regularlyUploadLongitudeAndLatitude(BDLocation bdLocation) {
        Log.d(TAG, "计数器: " + count);
        // Trace: result 1 finds -1, uploads and leaves count at 1; results 2 to 6 only raise it to
        // 6; result 7 finds 6, uploads and leaves it at 1. Uploads land on results 1, 7, 13 and so
        // on.
        if (count == -1 || count == 6) {
            count = 0;
            //保存经纬度到sp里面，用于用户点击页面按钮的时候获取经纬度地址
            saveLocationSp(bdLocation);
            // SpUtil is updated on this six-step cycle only, not on every result.
            String deviceID = UMPDeviceId.INSTANCE.getDeviceId(context);
            uploadData(bdLocation.getLatitude(), bdLocation.getLongitude(), deviceID);
        }
        // 每次加一
        count++;
    }

    /**
     * Gives the current time as yyyy-MM-dd HH:mm:ss in the Asia/Shanghai zone whatever the device
     * zone is. The two println calls write to standard output on every buffered point.
     */
    private String dateRevert() {
        // 获取当前时间戳（毫秒）
        Date currentDate = new Date(System.currentTimeMillis());

        // 设置时区为北京时间（东八区）
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // 将日期格式化为指定格式
        String timeCompany = sdf.format(currentDate);

        // 打印结果
        System.out.println("时间戳: " + System.currentTimeMillis());
        System.out.println("格式化后: " + timeCompany);
        return timeCompany;
    }

    /**
     * 批量上报骑手接口
     */
    private void uploadReceiveRiderPosition() {
        Log.d(TAG, "经纬度集合大小: " + locationList.size());
        // Fixes that arrive while a batch is in flight stay in the list for the next batch.
        if (batchInFlight) {
            return;
        }
        // Set before the request is built, so later calls return early until doFinally clears it.
        batchInFlight = true;
        // Copying goes through the synchronized list's toArray, so the snapshot is taken under the
        // list's lock; its size later decides how many head points are removed.
        List<Map<String, Object>> batch = new ArrayList<>(locationList);
        Observable<UpLoadLatLngBean> observable = Observable.create(emitter -> {

            UploadReceiveRiderPositionParam uploadReceiveRiderPositionParam = new UploadReceiveRiderPositionParam();

            BaseParams.HeadBean headBean = new BaseParams.HeadBean();
            headBean.setFuncCode("delivery/my/receiveRiderPosition");
            headBean.setRequestType("post");

            UploadReceiveRiderPositionParam.BodyBean bodyBean = new UploadReceiveRiderPositionParam.BodyBean();
            // A copy is sent, so fixes appended meanwhile are neither serialized nor lost.
            bodyBean.setPos(batch);

            uploadReceiveRiderPositionParam.setHead(headBean);
            uploadReceiveRiderPositionParam.setBody(bodyBean);

            String result = MyHttp.getInstance().doPost("https://gateway.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action", uploadReceiveRiderPositionParam);
            // A null or empty answer skips the parsing, so the stream completes without an item
            // and only doFinally acts.
            if (!TextUtils.isEmpty(result)) {
                // A non-empty response that does not start with { or [ ends the batch like any
                // other answer.
                if (result == null || (!result.trim().startsWith("{") && !result.trim().startsWith("["))) {
                    Log.e(TAG, "Invalid JSON data: " + result);
                    emitter.onComplete();
                    return; // 直接退出方法
                }
                Log.d(TAG, "批量上传定位经纬度成功返回的结果: " + result);

                // A parse exception escapes the create lambda and RxJava delivers it to the error
                // consumer, which logs it; a null parse result emits nothing.
                UpLoadLatLngBean upLoadLatLngBean = JSON.parseObject(result, UpLoadLatLngBean.class);
                if (upLoadLatLngBean != null) {
                    emitter.onNext(upLoadLatLngBean);
                }
            }
            emitter.onComplete();
        });

        // subscribeOn puts the request on an io thread; observeOn moves the result, the error
        // handler and the doFinally action to the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // The sent points leave the list, for an empty, a JSON or a failed answer alike.
                    synchronized (locationList) {
                        // Removing from the head works because points are only appended at the end
                        // and only this block removes them. Example: a batch of 12 is taken, 3
                        // points arrive during the request and the list holds 15; clearing the
                        // first 12 keeps the 3 newer points.
                        locationList.subList(0, batch.size()).clear();
                    }
                    batchInFlight = false;
                    Log.d(TAG, "uploadReceiveRiderPosition: 清空批量上传定位集合数据成功，现在的集合大小为：" + locationList.size());
                })
                .subscribe(bean -> {
                    // The code is compared with the string "401"; any other code, null included,
                    // takes the success branch.
                    if (Integer.toString(401).equals(bean.getCode())) {
                        Log.d(TAG, "token获取失败");
                    } else {
                        Log.d(TAG, "token获取成功");
                    }
                }, error -> Log.e(TAG, "批量上传定位经纬度失败: " + error.getMessage()));
    }

    /**
     * Posts one point with the device fields; the answer is parsed but the subscriber does nothing
     * with it.
     */
    private void uploadData(double latitude,
                            double longitude,
                            String deviceTokenSave
    ) {
        Observable<UpLoadLatLngBean> observable = Observable.create(emitter -> {
            try {
                UploadLocationParam uploadLocationParam = new UploadLocationParam();
                BaseParams.HeadBean headBean = new BaseParams.HeadBean();
                headBean.setFuncCode("delivery/my/uploadLocation");
                headBean.setRequestType("post");

                UploadLocationParam.BodyBean bodyBean = new UploadLocationParam.BodyBean();
                bodyBean.setLatitude(String.valueOf(latitude));
                bodyBean.setLongitude(String.valueOf(longitude));
                bodyBean.setAppVersion("1.2.6");
                bodyBean.setDeviceToken(SpUtil.getDeviceTokenSave());
                // The device token is read from SpUtil, while the deviceTokenSave argument, which
                // the caller fills from UMPDeviceId, becomes the terminal number.
                bodyBean.setTerminalNo(deviceTokenSave);
                uploadLocationParam.setHead(headBean);
                uploadLocationParam.setBody(bodyBean);

                String result = MyHttp.getInstance().doPost("https://gateway.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action", uploadLocationParam);
                // A null answer, or one not starting with { or [ after trimming, returns with
                // nothing emitted; exceptions are caught below and only logged, so the subscriber
                // never sees an error.
                if (result == null || (!result.trim().startsWith("{") && !result.trim().startsWith("["))) {
                    Log.e(TAG, "Invalid JSON data: " + result);
                    return; // 直接退出方法
                }

                if (!TextUtils.isEmpty(result)) {

                    Log.d(TAG, "上传定位经纬度成功返回的结果: " + result);
                    UpLoadLatLngBean upLoadLatLngBean = JSON.parseObject(result, UpLoadLatLngBean.class);
                    if (upLoadLatLngBean != null) {
                        emitter.onNext(upLoadLatLngBean);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "JSON parsing failed: " + e.getMessage());
            }

        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upLoadLatLngBean -> {
                });
    }

    /**
     * Writes latitude and longitude to SpUtil only when they differ from the stored strings,
     * compared with String.valueOf of each double, and saves the address only together with a
     * longitude change. An empty city stops here. A changed city is stored and then sent to the
     * top H5 page as cityNameChange with {cityName}. If no session or page is open, the city is
     * stored but not sent, and the same city arriving later is not sent either.
     */
    private void saveLocationSp(BDLocation bdLocation) {
        if (!SpUtil.getLatitude().equals(String.valueOf(bdLocation.getLatitude()))) {
            Log.d(TAG, "SpUtil.getLatitude(): " + SpUtil.getLatitude() + "，" + "bdLocation.getLatitude(): " + bdLocation.getLatitude());
            SpUtil.putLatitude(bdLocation.getLatitude() + "");
        }
        if (!SpUtil.getLongitude().equals(String.valueOf(bdLocation.getLongitude()))) {
            Log.d(TAG, "SpUtil.getLongitude(): " + SpUtil.getLongitude() + "，" + "bdLocation.getLongitude(): " + bdLocation.getLongitude());
            SpUtil.putLongitude(bdLocation.getLongitude() + "");
            SpUtil.putAddrstr(bdLocation.getAddrStr());
        }
        if (TextUtils.isEmpty(bdLocation.getCity())) return;
        if (!SpUtil.getCity().equals(bdLocation.getCity())) {
            Log.d(TAG, "SpUtil.getCity(): " + SpUtil.getCity() + "，" + "bdLocation.getCity(): " + bdLocation.getCity());
            SpUtil.putCity(bdLocation.getCity());
            Log.d(TAG, "原生城市名称: " + bdLocation.getCity());
            JSONObject params = new JSONObject();
            params.put("cityName", bdLocation.getCity());
            if (Slark.getService().getTopSession() == null) return;
            H5Page page = Slark.getService().getTopSession().getTopPage();
            if (null == page) return;
            page.getBridge().sendDataWarpToWeb("cityNameChange", params, null);
        }
    }
}
