/*
 * Static helpers for the push code. They read network state, check and decrypt incoming text, and
 * look up this app's launcher activity, foreground state, process name and icon. They also cancel
 * notifications and read manifest meta-data. No method keeps state; each asks a system service,
 * the package manager or another helper class. Most methods catch exceptions, log the message, and
 * then return a fallback such as false, null, an empty string or a default drawable; the cancel
 * methods just return.
 */
package com.veltalio.mobile.push.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushUtils {
    /**
     * 判断网络是否联通
     *
     * @param context 上下文
     * @return Boolean
     */

    public static Boolean isNetWork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; that case and a network
        // reported as unavailable both log the code and yield false.
        if (info == null || !info.isAvailable()) {
            //判断网络是否可用
            LogUtil.e("800203");
            return false;
        }
        return true;
    }

    /**
     * 验证数据是否匹配正则规则
     *
     * @param text 输入字符串
     * @return Boolean
     */
    public static Boolean isRegular(String text) {
        // Only 1 to 900 characters are accepted, drawn from the CJK range U+4E00 to U+9FA5, word
        // characters and the other listed symbols, so an empty string fails the lower bound.
        String regEx = "[\\u4e00-\\u9fa5\\w-_.~%]{1,900}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        // matches() needs the whole string to fit, so "ab c" fails on the space even though "ab"
        // alone passes.
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * RSA解密
     *
     * @param aes   密钥
     * @param text  密文
     * @param level 解密级别
     * @return String
     */
    public static String RSAdecrypt(String aes, String text, int level) {

        String entext = text;
        /*1=公钥串分段解密|2=PushRSAUtils解密|其他=返回原文*/
        switch (level) {
            case 0:
                break;
            case 1:
                try {
                    // The aes argument is passed as the Base64 public key string with key size
                    // 1024, so the ciphertext is decrypted in 128-byte blocks.
                    entext = RSAUtils.decryptWithKeyString(text, aes, 1024);
                } catch (Throwable throwable) {
                    LogUtil.e(throwable.getMessage());
                    // Null tells the caller decryption failed, unlike the unchanged text returned
                    // for level 0.
                    entext = null;
                }
                break;
            case 2:
                try {
                    // This call takes the key first and the ciphertext second, the reverse of the
                    // call above.
                    entext = PushRSAUtils.decrypt(aes, text);
                } catch (Throwable throwable) {
                    LogUtil.e(throwable.getMessage());
                    entext = null;
                }
                break;
        }
        return entext;
    }

    public static Class getStartActivity(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            // The launch intent points at the launcher activity of this package and is null when
            // the manifest declares none.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null && launchIntent.getComponent() != null) {
                String className = launchIntent.getComponent().getClassName();
                Class startClass = null;

                try {
                    // The activity class is loaded by its fully qualified name; if it cannot be
                    // found the stack trace is printed and null returned, the same as when no
                    // launch intent exists.
                    startClass = Class.forName(className);
                    return startClass;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    startClass = null;
                    return startClass;
                }
            }
            return null;
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
            return null;
        }
    }

    /**
     * 检测应用是否在前端
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            // A null process list is taken to mean the app is not in the foreground.
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // This only confirms that a process named after the package is running; the task
                // scan below decides whether the app is on top.
                if (appProcess.processName.equals(packageName)) {
                    List<ActivityManager.RunningTaskInfo> tasks = activityManager
                            .getRunningTasks(100);
                    for (ActivityManager.RunningTaskInfo runningTaskInfo : tasks) {
                        if (runningTaskInfo.topActivity.getPackageName().equals(
                                context.getPackageName())) {
                            // The app's task is on top, even when it holds only the start
                            // activity.
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
            return false;
        }
    }

    /**
     * 获取应用当前进程名
     */
    public static String getAppProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager
                    .getRunningAppProcesses()) {
                // The entry whose pid equals this process's pid gives the name, which for a
                // secondary process can differ from the package name.
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
            // An empty string, not null, means no matching entry or an error.
            return "";
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
        }
        return "";
    }

    /**
     * 获取当前应用的Icon对象
     */
    public static Drawable getAppIcon(Context context) {
        try {
            String processName = getAppProcessName(context);
            // getAppProcessName never returns null, so this branch always runs; the process name
            // is used as the package name, and if that lookup throws, the exception is logged and
            // the fallback below is returned.
            if (processName != null) {
                PackageManager manager = context.getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(processName, 0);
                return info.loadIcon(manager);
            }
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
        }

        // Fallback icon is the platform btn_radio drawable.
        return context.getResources().getDrawable(
                android.R.drawable.btn_radio);
    }

    /**
     * 取消通知栏(单个)
     */
    public static void cancelOneNotification(Context context,int noti_id) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes only the notification this app posted under that id.
            mNotificationManager.cancel(noti_id);
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
        }
    }

    /**
     * 取消通知栏(全部)
     */
    public static  void cancelAllNotification(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted.
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
        }
    }


    public static String getMetaDataValue(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();

        try {
            // Flag 128 is PackageManager.GET_META_DATA, without which metaData is not filled in; a
            // missing key gives null, and a null metaData throws a NullPointerException that is
            // caught here and also returns null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            return appInfo.metaData.getString(key);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return null;
        }
    }

    public static String getSocketUrl(Context context) {
        // Null when the manifest has no meta-data entry under this key.
        return getMetaDataValue(context, "pfpj.socket.url");
    }

    public static String getPubilcKey(Context context) {
        // The context is not used; the key comes straight from PushRSAUtils.
        return PushRSAUtils.getPublicKey();
    }
}
