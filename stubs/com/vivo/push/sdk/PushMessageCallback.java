// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
package com.vivo.push.sdk;

import android.content.Context;

import java.util.List;

public interface PushMessageCallback {

    void onReceiveRegId(Context context, String regId);

    void onBind(Context context, int code, String appId);

    void onUnBind(Context context, int code, String appId);

    void onDelTags(Context context, int code, List<String> tags, List<String> failedTags, String requestId);
}
