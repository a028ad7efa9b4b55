// Stand-in for the outside SDK that com/syraria/b_2.java (a fragment of it, obfuscated) belongs to;
// only what b_2 calls: the network report. It joins the state with the recorded
// changes and writes the report to the log; cached records, once reported, are deleted.
package com.syraria;

import android.content.Context;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class c_2 {

    public static JSONObject a(Context context, i_2 state, JSONArray changes) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("connected", state.connected);
        report.put("type", state.type);
        report.put("changes", changes == null ? new JSONArray() : changes);
        return report;
    }

    public static void a(Context context, JSONObject report, boolean hadCachedRecords) {
        Log.i("syraria", report.toString());
        if (hadCachedRecords) {
            new File(context.getCacheDir(), "net_change").delete();
        }
    }
}
