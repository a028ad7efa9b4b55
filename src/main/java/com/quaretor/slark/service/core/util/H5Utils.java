/*
 * Device helpers for the container: one tells whether the running process is the app's main
 * process, and one gives the network type as NetUtil reports it.
 */
package com.quaretor.slark.service.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.quaretor.slark.service.core.dynamic.model.utils.NetUtil;

import java.util.List;

public class H5Utils {

    /** Whether this process is the app's main one (named after the package); true when unknown. */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the service or the process list is missing, the check cannot decide and falls
        // through to true.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // A process named after the package with a suffix such as ":remote" is not the
                    // main one.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Also reached when this process's pid is not in the list.
        return true;
    }

    public static String getNetworkType(Context context) {
        return NetUtil.getNetworkType(context);
    }
}
