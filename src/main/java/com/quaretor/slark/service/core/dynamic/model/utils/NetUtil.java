/*
 * Classifies the device's active network into a coarse level and checks that level against the
 * levels a caller wants. getNetworkType reads the active NetworkInfo and yields "wifi", the
 * reported mobile subtype name, or a fallback string. getNetworkLevel upper-cases that string and
 * looks it up in TYPE_TO_LEVEL, and isNetworkUsable compares the result with levels parsed by
 * NetLevel.fromString. The only shared state is the lookup table, which is filled once in the
 * static block and only read afterwards. Each path that cannot determine a value falls back to
 * "gsm" or LEVEL_2G instead of failing.
 */
package com.quaretor.slark.service.core.dynamic.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetUtil {

    /**
     * Keys are upper case because getNetworkLevel upper-cases the type before the lookup, so a key
     * added in lower case would never be found.
     */
    private static final Map<String, NetLevel> TYPE_TO_LEVEL = new HashMap<>();
    private static final NetLevel LEVEL_DEFAULT = NetLevel.LEVEL_2G;
    private static final String TYPE_GSM = "gsm";
    private static final String TYPE_DEFAULT = TYPE_GSM;
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_TD_CDMA = "td-cdma";
    private static final String TYPE_TDS_HSDPSA = "tds-hsdpsa";
    private static final String TYPE_TDS_HSUPA = "tds-hsupa";
    static {
        TYPE_TO_LEVEL.put("1XRTT", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("4G", NetLevel.LEVEL_4G);
        TYPE_TO_LEVEL.put("CDMA - 1X", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("CDMA - 1XRTT", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("CDMA - EHRPD", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("CDMA - EVDO REV. 0", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("CDMA - EVDO REV. A", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("CDMA - EVDO REV. B", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("CDMA - HRPD", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("CDMA 1X", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("CDMA EVDO", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("CDMA", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("DC", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("DC_HSPAP", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("EDGE", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("EHRPD", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("EVDO", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("EVDO_0", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("EVDO_A", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("EVDO_B", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("GPRS", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("GSM", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("HSDPA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("HSPA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("HSPA+", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("HSPAP", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("HSUPA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("IDEN", NetLevel.LEVEL_2G);
        TYPE_TO_LEVEL.put("IWLAN", NetLevel.LEVEL_4G);
        TYPE_TO_LEVEL.put("LTE", NetLevel.LEVEL_4G);
        TYPE_TO_LEVEL.put("LTE-CA", NetLevel.LEVEL_4G);
        TYPE_TO_LEVEL.put("LTE_CA", NetLevel.LEVEL_4G);
        TYPE_TO_LEVEL.put("TD-SCDMA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("TD_SCDMA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("TDS_HSDPA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("UMTS", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("WCDMA", NetLevel.LEVEL_3G);
        TYPE_TO_LEVEL.put("WIFI", NetLevel.LEVEL_WIFI);
        TYPE_TO_LEVEL.put("UNKNOWN", NetLevel.LEVEL_2G);
    }

    /**
     * 网路等级
     */
    public static enum NetLevel {
        LEVEL_2G("2g"), LEVEL_3G("3g"), LEVEL_4G("4g"), LEVEL_5G("5g"), LEVEL_WIFI("wifi");

        NetLevel(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }

        /**
         * Matches desc against each level's lowercase description, ignoring case, so "4G" and "4g"
         * both give LEVEL_4G; null or any unmatched text, such as "lte", falls back to
         * LEVEL_DEFAULT, which is LEVEL_2G.
         */
        static NetLevel fromString(String desc) {
            if (LEVEL_2G.getDesc().equalsIgnoreCase(desc)) {
                return LEVEL_2G;
            }
            if (LEVEL_3G.getDesc().equalsIgnoreCase(desc)) {
                return LEVEL_3G;
            }
            if (LEVEL_4G.getDesc().equalsIgnoreCase(desc)) {
                return LEVEL_4G;
            }
            if (LEVEL_5G.getDesc().equalsIgnoreCase(desc)) {
                return LEVEL_5G;
            }
            if (LEVEL_WIFI.getDesc().equalsIgnoreCase(desc)) {
                return LEVEL_WIFI;
            }
            return LEVEL_DEFAULT;
        }
    }

    /**
     * Returns null instead of throwing when the context is null or the service lookup fails in any
     * way, so callers need only a null check.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Examples: an active Wi-Fi network gives "wifi"; a mobile network reporting the subtype name
     * "LTE" gives "LTE" unchanged; no active network gives "gsm".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return TYPE_DEFAULT;
        }
        // check wifi
        if (TYPE_WIFI.equalsIgnoreCase(info.getTypeName())) {
            return TYPE_WIFI;
        }
        // mobile type
        String type = TYPE_DEFAULT;
        // The subtype name is used as reported, in whatever case it comes. Only when it is empty
        // do the numeric subtype codes below choose a name, and any other code leaves "gsm".
        if (!TextUtils.isEmpty(info.getSubtypeName())) {
            type = info.getSubtypeName();
        } else {
            if (info.getSubtype() == 17) {
                type = TYPE_TD_CDMA;
            } else if (info.getSubtype() == 18) {
                type = TYPE_TDS_HSDPSA;
            } else if (info.getSubtype() == 19) {
                type = TYPE_TDS_HSUPA;
            }
        }
        return type;
    }

    /**
     * 获取网络等级
     */
    public static NetLevel getNetworkLevel(Context context) {
        String type = getNetworkType(context);
        // Worked cases: "wifi" becomes "WIFI" and maps to LEVEL_WIFI; "hspa+" becomes "HSPA+" and
        // maps to LEVEL_3G; a name absent from the table yields null, which is replaced below with
        // LEVEL_2G.
        NetLevel level = TYPE_TO_LEVEL.get(type.toUpperCase());
        if (level == null) {
            level = LEVEL_DEFAULT;
        }
        return level;
    }

    /**
     * 判断网络是否可用
     *
     * @param desiredNetLevel 预期的网络类型
     */
    public static boolean isNetworkUsable(Context context, List<String> desiredNetLevel) {
        // if not set
        if (desiredNetLevel == null || desiredNetLevel.isEmpty()) {
            return true;
        }
        // A null or empty list has already returned true without touching the network. Otherwise
        // each entry is parsed by fromString, so an unrecognized entry counts as "2g", and the
        // first equal level returns true.
        NetLevel currentNetLevel = getNetworkLevel(context);
        for (String net : desiredNetLevel) {
            // compareTo on enum constants returns zero only for the same constant, so this is an
            // identity check.
            if (currentNetLevel.compareTo(NetLevel.fromString(net)) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断网路是否有链接
     */
    public static boolean isNetworkConnected(Context context) {
        // False results both when there is no connected active network and when the check throws.
        boolean result = false;
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null && info.isConnected()) {
                result = true;
            }
        } catch (Throwable t) {
        }
        return result;
    }

}
