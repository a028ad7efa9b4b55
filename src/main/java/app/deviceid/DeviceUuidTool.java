package app.deviceid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id for API 29 and later, where hardware ids are closed to apps: a name-based UUID of
 * the ANDROID_ID, without dashes; null when there is none.
 */
public class DeviceUuidTool {

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return null;
        }
        // The same ANDROID_ID always gives the same 32 hex characters, because the UUID is a
        // name-based MD5 one with the dashes removed.
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
