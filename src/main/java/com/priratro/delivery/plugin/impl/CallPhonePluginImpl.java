/*
 * Handles a "phone" call from a web page by reading a JSON parameter string and taking its "phone"
 * entry. It then asks for the call permission and, once that is granted, starts a direct call to
 * the cleaned number. The activity from the event is kept in a field so that the asynchronous
 * permission callback and attemptCall can reach it. pluginResult returns false on every path, and
 * nothing is ever sent back through the bridge context.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.constants.CommonPluginConstant;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.AlertDialogUtils;
import com.priratro.delivery.utils.StringConstantUtils;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

import java.util.Map;

@PluginType(value = "phone")
public class CallPhonePluginImpl implements IBasePlugin {
    private static final String TAG = CallPhonePluginImpl.class.getSimpleName();
    /**
     * Overwritten by every callPhone, and read later from the permission callback, so a newer
     * event replaces the activity that a still-pending callback will use.
     */
    private Activity activity;

    @Override
    public boolean pluginResult(H5Event event, H5BridgeContext h5BridgeContext) {
        return callPhone(event);
    }

    private boolean callPhone(H5Event event) {
        activity = event.getActivity();
        // The parameter is itself a JSON text holding an object with a "phone" key, so it is
        // parsed a second time below.
        String phone = event.getParam().getString(CommonPluginConstant.PARAMENTS);
        if (!TextUtils.isEmpty(phone)) {
            Log.d(TAG, "前端返回的phone: " + phone);
            Map<String, String> map = JSON.parseObject(phone, new TypeReference<Map<String, String>>() {
            });
            // A missing "phone" key leaves phone null here; attemptCall rejects a null number
            // before any call is built.
            phone = map.get("phone");
            Log.d(TAG, "解析得到的电话号是: " + phone);
            requestPermission(phone);
        } else {
            // An empty or missing parameter ends with a toast only, and no permission request is
            // made.
            Toast.makeText(event.getActivity(), "传过来的手机号参数为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return false;
    }

    private void requestPermission(String phone) {
        // The permission request needs a live activity, so a missing, finishing or destroyed one
        // ends the flow with only a log line.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return;
        }

        // Requests the single call permission with retries off; the callback runs once the request
        // finishes and branches on the overall granted flag.
        UMPPermissionController.with(activity)
                .permission(Manifest.permission.CALL_PHONE)
                .enableRetryStrategy(/**	是否启用重试策略 */ false)
                .onPermissionRequestFinished((granted, grantedPermissions, deniedPermissions, permissionResults) -> {
                    StringConstantUtils.printLog(granted, grantedPermissions, deniedPermissions);
                    Log.d(TAG, "requestPermission: " + granted);
                    /**
                     * 在这里完成申请结果的处理，或者回调，引导用户之类的操作
                     */
                    if (granted) {
                        attemptCall(phone);
                    } else {
                        // On denial no call is attempted; the dialog asks the user to allow the
                        // permission in settings.
                        AlertDialogUtils.resetRequestPermissionDialog(activity, "电话权限被拒绝", "请在权限设置中把电话权限设置为允许!");
                    }
                    return null;
                }).run();
    }

    /**
     * 尝试拨打电话
     */
    private void attemptCall(String phoneNumber) {
        try {
            if (activity == null) {
                Log.d(TAG, "attemptCall: 传过来的activity为空");
                return;
            }
            // stripSeparators drops formatting such as spaces and dashes, e.g. "123-456 789"
            // becomes "123456789". isGlobalPhoneNumber then rejects any result that is still not a
            // plain dialable number.
            String number = phoneNumber == null ? null : PhoneNumberUtils.stripSeparators(phoneNumber);
            if (TextUtils.isEmpty(number) || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                Log.d(TAG, "attemptCall: 电话号码格式不正确，" + phoneNumber);
                return;
            }
            // ACTION_CALL dials at once, without the dialer's confirmation step, which is why the
            // call permission is requested before this point.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.fromParts("tel", number, null));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加FLAG_ACTIVITY_NEW_TASK标志位
            //如果 Intent 无法解析成 Activity，则 startActivity 将抛出异常。因此，在调用 startActivity 之前，你应该检查下 Intent 是否能够被解析
            if (callIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(callIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "attemptCall: 打电话失败的错误，" + e.getMessage());
        }

    }
}
