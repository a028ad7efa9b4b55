/*
 * Picks the push back end for the running device and holds process-wide push settings. getInstance
 * tests brands in a fixed order (Huawei, OPPO, vivo, Meizu) and returns the Xiaomi manager for
 * every other device, so a device that matches two tests gets the first match. Each brand test
 * compares Build.BRAND and Build.MANUFACTURER without regard to case. The debug flag is stored in
 * LogUtil and the channel flag in a static field, so both apply to every manager in the process.
 */
package com.veltalio.mobile.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.veltalio.mobile.push.utils.LogUtil;

import java.lang.reflect.Method;

public class MessageMananger {
    /**
     * Read by isPFPJChannel; stays false until setPFPJChannel is called.
     */
    private static Boolean pfpjChannle = false;
    /**
     * The vivo and Meizu managers are built once when this class loads and are shared by every
     * getInstance call, while the other brands come from their own getInstance.
     */
    private static final IMessageManager VIVO = new VIVOMessageMananger();
    private static final IMessageManager MEIZU = new MeizuMessageMananger();

    public static IMessageManager getInstance() {

        // isBrandHuawei rejects Honor devices and EMUI below 5, so those devices go on to the
        // later tests.
        if (isBrandHuawei()) {
            return HuaweiMessageMananger.getInstance();

        } else if (isBrandOppo()) {
            return OPPOMessageMananger.getInstance();
        } else if (isBrandVivo()) {
            return VIVO;
        } else if (isBrandMeizu()) {
            return MEIZU;
        } else {
            // Any device that matches none of the tests gets the Xiaomi manager, whether or not it
            // is a Xiaomi device.
            return XiaomiMessageMananger.getInstance();
        }


    }

    /**
     * 设置调试模式
     */
    public static void setDebugMode(boolean mode) {
        LogUtil.DEBUG = mode;
    }

    /**
     * 获取调试模式状态
     */
    public static boolean isDebug() {
        return LogUtil.DEBUG;
    }


    /**
     * 设置是否使用PFPJ渠道
     */
    public static void setPFPJChannel(boolean mode) {
        pfpjChannle = mode;
    }

    /**
     * 获取使否使用PFPJ渠道
     */
    public static boolean isPFPJChannel() {
        return pfpjChannle;
    }

    /**
     * 获取默认订阅的主题
     */
    public static String getDefaultTopic(Context context) {

        String defaultname = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The default_topic metadata value loses its first six characters; for example,
            // "abcdefNEWS" gives "NEWS". A missing key gives an empty string, and a missing
            // metadata bundle or a value shorter than six characters throws, which the catch turns
            // into an empty string.
            defaultname = (info.metaData.getString("default_topic") != null) ? (info.metaData.getString("default_topic")).substring(6) : "";
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return "";
        }
        return defaultname;
    }

    public static boolean isBrandXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND)||"xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 是否是华为系统
     */
    public static boolean isBrandHuawei() {
        // Honor in either the brand or the manufacturer field rules out Huawei, even when the
        // other field says Huawei.
        boolean isbrand= "honor".equalsIgnoreCase(Build.BRAND)||"honor".equalsIgnoreCase(Build.MANUFACTURER);
        if(isbrand)
        {
            return  false;
        }else {
            boolean tag= "huawei".equalsIgnoreCase(Build.BRAND)||"huawei".equalsIgnoreCase(Build.MANUFACTURER);
            if(tag){
                try {
                    //读取EMUI版本，低于5的不算华为推送可用系统
                    Class SystemProperties = Class.forName("android.os.SystemProperties");
                    Method Method_get = SystemProperties.getDeclaredMethod("get" ,String.class);
                    String version = (String)Method_get.invoke(SystemProperties, "ro.build.version.emui");
                    // Without an underscore, the first character that parses as a digit is taken
                    // as the major version: "9.1.0" gives 9 and passes, and "4.1" gives 4 and
                    // fails. If no digit is found, emios stays 10 and the check passes.
                    if(!version.contains("_")){
                        int emios=10;
                        char[] chars = version.toCharArray();
                        for (int i=0;i<chars.length;i++){
                            try{
                                emios=Integer.parseInt(""+chars[i]);
                                break;
                            }catch (Exception e){
                            }
                        }
                        if(!(emios>=5)){
                            return  false;
                        }
                    }else{
                        // With an underscore, the text after the first underscore, up to its first
                        // dot, is the major version: "X_8.0.0" gives 8 and passes. If that part
                        // has no dot, substring throws, the catch logs it, and the device still
                        // counts as Huawei.
                        String[] emiversion=version.split("_");
                        int iemiversion=Integer.valueOf(emiversion[1].substring(0,emiversion[1].indexOf(".")));
                        if(!(iemiversion>=5)){
                            return  false;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                    e.printStackTrace();
                }
            }
            return tag;
        }
    }

    public static boolean isBrandMeizu() {
        // Besides the Meizu brand and manufacturer, one fixed brand string also counts as Meizu.
        return "meizu".equalsIgnoreCase(Build.BRAND)||"meizu".equalsIgnoreCase(Build.MANUFACTURER)||"22c4185e".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBrandOppo() {
        // OnePlus devices go to the same OPPO manager.
        return "oneplus".equalsIgnoreCase(Build.BRAND)||"oneplus".equalsIgnoreCase(Build.MANUFACTURER)
                ||"oppo".equalsIgnoreCase(Build.BRAND)||"oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND)||"vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
