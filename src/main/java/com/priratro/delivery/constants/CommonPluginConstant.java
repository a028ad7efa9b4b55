/*
 * String keys that name plugin actions, most of them with a short note on the action. Every member
 * is a public static final String, and the class holds no behaviour or state. The string value is
 * not always the constant's name: PHONE_TYPE maps to obtainValues, and CALL_PHONE maps to phone.
 */
package com.priratro.delivery.constants;

/**
 * Holds only constants, so callers read the fields statically and there is nothing to create or
 * initialise.
 */
public class CommonPluginConstant {
    // 手机类型
    public final static String PHONE_TYPE = "obtainValues";
    // 保存token到app
    public final static String SAVE_TOKEN = "saveToken";
    // 获取位置
    public final static String GET_LOCATION = "getLocation";
    // 拍照
    public final static String CAMERA = "camera";
    //启动的APP地址
    public final static String APP_URL = "appUrl";
    //启动的APP商店地址
    public final static String APP_STORE_URL = "appStoreUrl";
    //打电话
    public final static String CALL_PHONE = "phone";
    //获取手机文件token
    public final static String GET_PHONE_FILE_TOKEN = "getPhoneFileToken";
    //通用的打印功能插件
    public final static String PRINTER = "printer";
    //H5调用APP传出来的参数
    public final static String PARAMENTS = "paraments";
    //H5调用APP获取状态栏高度
    public final static String GET_STATUS_BAR_HEIGHT = "getStatusBarHeight";
    // 扫码
    public final static String SCAN_CODE = "scanCode";
    // 扫一扫弹窗
    public final static String SCAN_ORDER_POPUP = "scanOrderPopup";
    // 系统相册
    public final static String PHOTO_ALBUM = "photoAlbum";
    //是否打开位置信息
    public final static String IS_OPEN_LOCATION = "isOpenLocation";
    //设置app地理位置权限
    public final static String SETTING_LOCATION_PERMISSION = "settingLocationPermission";
    //导航
    public final static String TO_NAVIGATION = "toNavigation";
    // 地图
    public final static String TO_MAP = "toMap";
    /**
     * Key whose value is commonPluginFlag; unlike most keys above, it has no note on what it is
     * used for.
     */
    public final static String COMMON_PLUGIN_FLAG = "commonPluginFlag";
    /**
     * Key whose value is commonParameters, with no note on its use.
     */
    public final static String COMMON_PARAMETERS = "commonParameters";


}
