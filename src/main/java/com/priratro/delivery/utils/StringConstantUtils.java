/*
 * Two static helpers: a check for whether a string parses as JSON with fastjson, and a debug log
 * of a permission-request result listing each granted and denied permission.
 */
package com.priratro.delivery.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.quaretor.component.permission.api.model.UMPPermissionResultItem;

import java.util.List;

public class StringConstantUtils {
    private static final String TAG = StringConstantUtils.class.getSimpleName();

    /**
     * 使用fastjson判断是否是JSON格式的数据
     *
     * @param content 提交数据内容
     * @return true --是JSON格式数据, false --不是JSON格式数据
     */
    public static boolean isJson(String content) {
        // Null, empty and whitespace-only input return false before any parse is tried.
        if (content == null || content.trim().isEmpty()) {
            return false;
        }
        try {
            // The parse result is discarded, since only success matters; JSONException alone is
            // caught, so any other runtime exception reaches the caller.
            JSON.parse(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * allGranted is unboxed, so null throws NullPointerException, while a null list is skipped.
     */
    public static void printLog(Boolean allGranted, List<UMPPermissionResultItem> grantedList, List<UMPPermissionResultItem> deniedList) {
        StringBuilder sb = new StringBuilder();
        if (allGranted) {
            sb.append(TAG + ",获得了全部权限");
        } else {
            sb.append(TAG + ",未获得全部权限" + "\n");
        }

        if (grantedList != null) {
            for (UMPPermissionResultItem ump : grantedList) {
                sb.append("已允许" + "-" + ump.getPermission()).append("\n");
            }
        }

        if (deniedList != null) {
            for (UMPPermissionResultItem ump : deniedList) {
                sb.append("已拒绝" + "-" + ump.getPermission()).append("\n");
            }
        }
        Log.d(TAG, "权限打印---" + sb.toString());
    }

}
