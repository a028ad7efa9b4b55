/*
 * Keeps app settings and login session data in one private SharedPreferences file, with a static
 * getter and setter for each key. init must run before any other method, because every accessor
 * uses the shared prefs field, which stays null until then and would throw NullPointerException.
 * String getters return "" and boolean getters return false when a key was never saved. The
 * setDeviceTokenSave, setName, setPushMessageSave, setKeyAgreed and setKeyIsLoginOrMyTask setters
 * and removeKey write with apply, which is asynchronous. Every put* method writes with commit,
 * which is synchronous, and only putDengLuBZ returns commit's result.
 */
package com.priratro.delivery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SpUtil {
    public static final String DEVICE_TOKEN_SAVE = "device_token_save";// 获取设备DeviceToken ----保存该字段名称
    public static final String PUSH_MESSAGE_SAVE = "push_message_save";// 保存接收的推送字段名称
    /**
     * Public, like the two keys above it, so callers can pass it to removeKey; the private keys
     * can be cleared that way only by passing the same literal string.
     */
    public static final String NAME = "name";
    private static final String KEY_AGREED = "privacy_agreed";// 隐私协议是否同意
    private static final String KEY_IS_LOGIN_OR_MY_TASK = "loginPage_or_myTaskPage";// key，用于判断是显示登录界面还是显示我的任务界面

    /**
     * Coordinates are stored as strings, so callers parse them and must handle the "" returned
     * when nothing has been saved.
     */
    public static final String KEY_LATITUDE = "key_latitude";         // 定位对应数据字段的键
    public static final String KEY_LONGITUDE = "key_longitude";

    // 登录
    public static final String KEY_DENG_LU_BZ = "key_deng_lu_bz";// 保存登录返回的身份码
    private static final String KEY_LOGIN_REMEMBER = "key_login_remember";// 记住密码
    private static final String KEY_LOGIN_PERSON_CODE = "key_login_person_code";// 工程师编号
    private static final String KEY_LOGIN_PHONE = "key_login_phone";// 手机号码
    private static final String KEY_LOGIN_PASSWORK = "key_login_passwork";// 登陆密码
    private static final String KEY_USER_TYPE = "key_user_type";        // 用户类型
    private static final String KEY_LOGIN_PERSON_ID = "key_login_person_id";// 工程师id
    private static final String KEY_LOGIN_PERSON_NAME = "key_login_person_name";// 名字
    private static final String KEY_LOGIN_ORG_CODE = "key_login_org_code";// 工程所属公司代码
    private static final String KEY_LOGIN_ORG_NAME = "key_login_org_name";// 工程所属公司名称
    private static final String KEY_LOGIN_DIST_NO = "key_login_dist_no";// 安装队

    // 蓝牙连接
    private static final String KEY_EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";// 蓝牙连接地址
    private static final String KEY_EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";// 蓝牙名字

    // 地址
    private static final String KEY_PROVINCE = "key_province";// 省
    private static final String KEY_CITY = "key_city";// 市
    private static final String KEY_DISTRICT = "key_district";// 县
    private static final String KEY_ADDRSTR = "key_addrstr";// 地址

    /**
     * Shared by every accessor; it holds the single preferences file that init opens.
     */
    private static SharedPreferences prefs;

    /**
     * The file is private to the app, and Android returns the same cached instance for the same
     * name, so calling init again is harmless.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences("PRIRATRO_DELIVERY", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" rather than null when no token has been saved, so callers check isEmpty instead
     * of null.
     */
    public static String getDeviceTokenSave() {
        return prefs.getString(DEVICE_TOKEN_SAVE, "");
    }

    public static void setDeviceTokenSave(String value) {
        prefs.edit().putString(DEVICE_TOKEN_SAVE, value).apply();
    }

    public static String getName() {
        return prefs.getString(NAME, "");
    }

    public static void setName(String value) {
        prefs.edit().putString(NAME, value).apply();
    }

    public static String getPushMessageSave() {
        return prefs.getString(PUSH_MESSAGE_SAVE, "");
    }

    public static void setPushMessageSave(String value) {
        prefs.edit().putString(PUSH_MESSAGE_SAVE, value).apply();
    }

    /**
     * getBoolean yields a primitive that is autoboxed here, so the result is never null and
     * defaults to false until setKeyAgreed stores true.
     */
    public static Boolean getKeyAgreed() {
        return prefs.getBoolean(KEY_AGREED, false);
    }

    /**
     * Passing null unboxes the Boolean for putBoolean and throws NullPointerException.
     */
    public static void setKeyAgreed(Boolean agreed) {
        prefs.edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    /**
     * Removes the entry whatever its type, after which its getter falls back to "" or false; the
     * write is asynchronous through apply.
     */
    public static void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    public static String getKeyIsLoginOrMyTask() {
        return prefs.getString(KEY_IS_LOGIN_OR_MY_TASK, "");
    }

    public static void setKeyIsLoginOrMyTask(String value) {
        prefs.edit().putString(KEY_IS_LOGIN_OR_MY_TASK, value).apply();
    }

    /**
     * Uses commit so the caller learns whether the identity code reached disk; the log line
     * records only that a save happened, not the value.
     */
    public static Boolean putDengLuBZ(String value) {
        Log.d("SpUtil", "保存的token");
        return prefs.edit().putString(KEY_DENG_LU_BZ, value).commit();
    }

    public static String getDengLuBZ() {
        return prefs.getString(KEY_DENG_LU_BZ, "");
    }

    /**
     * commit blocks the calling thread until the write finishes, and its success flag is discarded
     * here and in the other void put* methods.
     */
    public static void putLoginRemember(boolean value) {
        prefs.edit().putBoolean(KEY_LOGIN_REMEMBER, value).commit();
    }

    public static boolean getLoginRemember() {
        return prefs.getBoolean(KEY_LOGIN_REMEMBER, false);
    }

    public static void putLoginPersonCode(String value) {
        prefs.edit().putString(KEY_LOGIN_PERSON_CODE, value).commit();
    }

    public static String getLoginPersonCode() {
        return prefs.getString(KEY_LOGIN_PERSON_CODE, "");
    }

    public static void putLoginPhone(String value) {
        prefs.edit().putString(KEY_LOGIN_PHONE, value).commit();
    }

    public static String getLoginPhone() {
        return prefs.getString(KEY_LOGIN_PHONE, "");
    }

    public static void putLoginPasswork(String value) {
        prefs.edit().putString(KEY_LOGIN_PASSWORK, value).commit();
    }

    public static String getLoginPasswork() {
        return prefs.getString(KEY_LOGIN_PASSWORK, "");
    }

    public static void putUserType(String value) {
        prefs.edit().putString(KEY_USER_TYPE, value).commit();
    }

    public static String getUserType() {
        return prefs.getString(KEY_USER_TYPE, "");
    }

    public static void putLoginPersonId(String value) {
        prefs.edit().putString(KEY_LOGIN_PERSON_ID, value).commit();
    }

    public static String getLoginPersonId() {
        return prefs.getString(KEY_LOGIN_PERSON_ID, "");
    }

    public static void putLoginPersonName(String value) {
        prefs.edit().putString(KEY_LOGIN_PERSON_NAME, value).commit();
    }

    public static String getLoginPersonName() {
        return prefs.getString(KEY_LOGIN_PERSON_NAME, "");
    }

    public static void putLoginOrgCode(String value) {
        prefs.edit().putString(KEY_LOGIN_ORG_CODE, value).commit();
    }

    public static String getLoginOrgCode() {
        return prefs.getString(KEY_LOGIN_ORG_CODE, "");
    }

    public static void putLoginOrgName(String value) {
        prefs.edit().putString(KEY_LOGIN_ORG_NAME, value).commit();
    }

    public static String getLoginOrgName() {
        return prefs.getString(KEY_LOGIN_ORG_NAME, "");
    }

    public static void putLoginDistNo(String value) {
        prefs.edit().putString(KEY_LOGIN_DIST_NO, value).commit();
    }

    public static String getLoginDistNo() {
        return prefs.getString(KEY_LOGIN_DIST_NO, "");
    }

    public static void putExtraDeviceAddress(String value) {
        prefs.edit().putString(KEY_EXTRA_DEVICE_ADDRESS, value).commit();
    }

    public static String getExtraDeviceAddress() {
        return prefs.getString(KEY_EXTRA_DEVICE_ADDRESS, "");
    }

    public static void putExtraDeviceName(String value) {
        prefs.edit().putString(KEY_EXTRA_DEVICE_NAME, value).commit();
    }

    public static String getExtraDeviceName() {
        return prefs.getString(KEY_EXTRA_DEVICE_NAME, "");
    }

    /**
     * Latitude and longitude are written in two separate commits, so a reader between the two
     * calls can see a new latitude with an old longitude.
     */
    public static void putLatitude(String value) {
        prefs.edit().putString(KEY_LATITUDE, value).commit();
    }

    public static String getLatitude() {
        return prefs.getString(KEY_LATITUDE, "");
    }

    public static void putLongitude(String value) {
        prefs.edit().putString(KEY_LONGITUDE, value).commit();
    }

    public static String getLongitude() {
        return prefs.getString(KEY_LONGITUDE, "");
    }

    /**
     * Province, city, district and address text are each saved on their own, so a caller updating
     * an address should set all four.
     */
    public static void putProvince(String value) {
        prefs.edit().putString(KEY_PROVINCE, value).commit();
    }

    public static String getProvince() {
        return prefs.getString(KEY_PROVINCE, "");
    }

    public static void putCity(String value) {
        prefs.edit().putString(KEY_CITY, value).commit();
    }

    public static String getCity() {
        return prefs.getString(KEY_CITY, "");
    }

    public static void putDistrict(String value) {
        prefs.edit().putString(KEY_DISTRICT, value).commit();
    }

    public static String getDistrict() {
        return prefs.getString(KEY_DISTRICT, "");
    }

    public static void putAddrstr(String value) {
        prefs.edit().putString(KEY_ADDRSTR, value).commit();
    }

    public static String getAddrstr() {
        return prefs.getString(KEY_ADDRSTR, "");
    }
}
