/*
 * Handles the toMap bridge call by opening a route in a map app. It parses the page's JSON
 * parameters, chooses Baidu or Amap from mapType, builds a URL for that choice and starts an
 * ACTION_VIEW intent on it. For Baidu the page supplies the URL itself, either an app link or a
 * store link depending on whether the Baidu app is installed. For Amap the URL is built here from
 * the receiver's coordinates, address and optional via points, falling back to the Amap website
 * when that app is absent. pluginResult returns true only when an activity was started.
 */
package com.priratro.delivery.plugin.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.constants.CommonPluginConstant;
import com.priratro.delivery.plugin.IBasePlugin;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@PluginType("toMap")
public class ToBaiduMapPluginImpl implements IBasePlugin {
    private static final String TAG = ToBaiduMapPluginImpl.class.getName();
    //百度地图类型
    private static final int BAIDU = 1;
    //高德地图类型
    private static final int GAODE = 2;

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        Log.d(TAG, "pluginResult: 进来了哈");
        return jumpToMapApp(h5Event);
    }

    /**
     * Returns false for a dead activity, empty parameters, an empty URL or no app able to handle
     * the URL. A non-numeric mapType, or a missing receiver field on the Amap path, throws from
     * the helpers and is not caught here.
     */
    private Boolean jumpToMapApp(H5Event h5Event) {
        JSONObject jsonObject = h5Event.getParam();
        Activity activity = h5Event.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return false;
        }
        String params = jsonObject.getString(CommonPluginConstant.PARAMENTS);
        if (TextUtils.isEmpty(params)) {
            Log.e(TAG, "获取的参数 为空");
            return false;
        }
        Log.d(TAG, "前端返回的参数: " + params);
        Map<String, String> paramsMap = JSON.parseObject(params, new TypeReference<Map<String, String>>() {
        });
        String mapUrl = getMapUrl(activity, paramsMap);
        // An unknown map type or a missing app or store url gives nothing to open.
        if (TextUtils.isEmpty(mapUrl)) {
            Log.e(TAG, "跳转地址为空");
            return false;
        }
        Uri marketUrlUri = Uri.parse(mapUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUrlUri);
        // startActivity throws ActivityNotFoundException when no installed app handles the URL's
        // scheme; that case is reported as false.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "没有可打开的地图: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取高德地图或者百度地图的路径
     */
    private String getMapUrl(Activity activity, Map<String, String> paramsMap) {
        int mapType = getMapType(paramsMap);
        String mapUrl = "";
        if (mapType == BAIDU) {//百度
            //百度地址路径url
            mapUrl = getBaiduUrl(activity, paramsMap);
        } else if (mapType == GAODE) {//高德
            mapUrl = getGaodeUrl(activity, paramsMap);
        }
        Log.d(TAG, "跳转URL是: " + mapUrl);
        return mapUrl;
    }
    /**
     * 跳转到高德地图
     */
    private String getGaodeUrl(Activity activity, Map<String, String> paramsMap) {
        // Returned unchanged when the Amap app is not installed, so the intent then opens this web
        // address.
        String url = "https://www.amap.com/";
        if (isAppInstalled(activity, "com.autonavi.minimap")) {
            //收货站点的纬度
            String receiverLatitude = Objects.requireNonNull(paramsMap.get("receiverLatitude"));
            //收货站点的经度
            String receiverLongitude = Objects.requireNonNull(paramsMap.get("receiverLongitude"));
            String receiverAddress = Objects.requireNonNull(paramsMap.get("receiverAddress"));
            //站点纬度
            StringBuilder latList = new StringBuilder();
            //站点经度
            StringBuilder lngList = new StringBuilder();
            //站点名称
            StringBuilder nameList = new StringBuilder();
            List<Map<String, String>> paramsMapList = null;
            if (!TextUtils.isEmpty(paramsMap.get("viaPoints"))) {
                String viaPointsString = paramsMap.get("viaPoints");
                Log.d(TAG, "途径点: " + viaPointsString);
                paramsMapList = JSON.parseObject(viaPointsString, new TypeReference<List<Map<String, String>>>() {
                });
                if (paramsMapList != null && paramsMapList.size() > 0) {
                    Log.d(TAG, "途径点list大小: " + paramsMapList.size());
                    // Joins the via points with a pipe and no separator after the last one. For
                    // example, [{lat:30.1,lng:120.2,name:A},{lat:30.3,lng:120.4,name:B}] gives
                    // lats 30.1|30.3, lngs 120.2|120.4, names A|B and a count of 2.
                    for (int i = 0; i < paramsMapList.size(); i++) {
                        Map<String, String> map = paramsMapList.get(i);
                        if (map != null) {
                            if (i == (paramsMapList.size() - 1)) {//最后一个数据
                                latList.append(map.get("lat"));
                                lngList.append(map.get("lng"));
                                nameList.append(map.get("name"));
                            } else {
                                latList.append(map.get("lat"));
                                latList.append("|");
                                lngList.append(map.get("lng"));
                                lngList.append("|");
                                nameList.append(map.get("name"));
                                nameList.append("|");
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "拼接高德途径点格式成功后的字符串lngList: " + lngList.toString());
            Log.d(TAG, "拼接高德途径点格式成功后的字符串latList: " + latList.toString());
            // With no via points parsed, the plain route URL is used; otherwise the via-point URL
            // is used, with the list size as the count.
            if (paramsMapList == null || paramsMapList.size() == 0){
                url = toGaodeMap(receiverLatitude, receiverLongitude, receiverAddress);
            }else {
                url = toGaodeMapVian(receiverLatitude, receiverLongitude, receiverAddress, lngList.toString(), latList.toString(), nameList.toString(), paramsMapList.size());
            }
        }
        return url;
    }

    /**
     * 跳转到百度地图
     */
    private String getBaiduUrl(Activity activity, Map<String, String> paramsMap){
        String url;
        // Both URLs come from the page and either may be absent, which jumpToMapApp then treats as
        // nothing to open.
        if(isAppInstalled(activity, "com.baidu.BaiduMap"))// 如果有百度地图
            url = paramsMap.get("appUrl");
        else// 跳转到应用商店
            url = paramsMap.get("appStoreUrl");
        return url;
    }
    /**
     * 获取地图类型
     */
    private int getMapType(Map<String, String> paramsMap) {
        //地图类型，默认百度地图；1：百度地图；2：高德地图
        String mapTypeStr = paramsMap.get("mapType");
        // A missing or empty mapType defaults to Baidu. Any other text is parsed as an integer, so
        // 1 selects Baidu, 2 selects Amap, and a number such as 3 leaves the URL empty.
        int mapType;
        if (TextUtils.isEmpty(mapTypeStr)){//1：百度地图
            mapType = BAIDU;
        }else {//转整型
            mapType = Integer.parseInt(mapTypeStr);
        }
        Log.d(TAG, "地图类型: " + mapType);
        return mapType;
    }

    /**
     * Builds the Amap route-planning URI from the destination dlat and dlon, the address, dev=0,
     * t=3 and rideType=elebike. It adds vian as the via-point count plus the pipe-joined lists,
     * which need one entry per point in the same order.
     */
    private String toGaodeMapVian(String receiverLatitude, String receiverLongitude, String receiverAddress, String lngList, String latList, String nameList, int size) {
        //有途径点
        String uri = "amapuri://route/plan/?sourceApplication=com.priratro.delivery&dlat=" + receiverLongitude + "&dlon=" + receiverLatitude + "&dname=" + receiverAddress + "&dev=0&t=3&rideType = elebike&vian=" + size + "&vialats=" + latList + "&vialons=" + lngList + "&vianames=" + nameList;
        Log.d(TAG, "跳转高德完整的路径: " + uri);
        // Only the destination address is percent-encoded; the joined coordinates and names are
        // appended as given.
        return "amapuri://route/plan/?sourceApplication=com.priratro.delivery&dlat=" + receiverLatitude + "&dlon=" + receiverLongitude + "&dname=" + Uri.encode(receiverAddress) + "&dev=0&t=3&rideType=elebike&vian=" + size + "&vialons=" + lngList + "&vialats=" + latList + "&vianames=" + nameList;
    }

    /**
     * Uses the same parameters as the via-point form, without vian and the via lists.
     */
    private String toGaodeMap(String receiverLatitude, String receiverLongitude, String receiverAddress){
        //没途径点
        return "amapuri://route/plan/?sourceApplication=com.priratro.delivery&dlat=" + receiverLatitude + "&dlon=" + receiverLongitude + "&dname=" + Uri.encode(receiverAddress) + "&dev=0&t=3&rideType=elebike";
    }
    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName ：应用包名
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // 获取指定包名的包信息，未安装时抛出异常
        try {
            // Flag 0 asks for basic package info only; the returned info is ignored because a call
            // that does not throw already answers the question.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "跳转导航报错信息: " + e.getMessage());
            return false;
        }
    }
}
