/*
 * Background task that reads a net_change file in the cache directory, turns its lines into a
 * JSONArray and passes it, with a state fetched through j, to c_2. Any failure, including a
 * malformed line, is only printed.
 */
package com.syraria;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class b_2 implements Runnable {
    public final Context a;

    public b_2(Context context) {
        this.a = context;
    }

    @Override
    public final void run() {
        try {
            String content = e.b(new File(this.a.getCacheDir() + File.separator + "net_change"));
            JSONArray changes = null;
            // each line of the cached file holds one JSON record
            if (!TextUtils.isEmpty(content)) {
                String[] lines = content.split("\n");
                if (lines.length > 0) {
                    changes = new JSONArray();
                    for (String line : lines) {
                        changes.put(new JSONObject(line));
                    }
                }
            }
            Context context = this.a;
            // Sets j.a only while it is still null, and stores the application context rather than
            // this.a itself.
            if (j.a == null && context != null) {
                j.a = context.getApplicationContext();
            }
            i_2 state = j.a_2.a.a();
            // The last argument is true only when the file had content; an empty file leaves
            // changes null.
            c_2.a(this.a, c_2.a(this.a, state, changes), changes != null);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }
}
