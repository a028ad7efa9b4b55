// Stand-in for the outside SDK that com/syraria/b_2.java (a fragment of it, obfuscated) belongs to;
// only what b_2 calls: the app's context and the network state read from it.
package com.syraria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class j {

    public static Context a;

    public static final class a_2 {
        public static final j a = new j();
    }

    /** The current network state. */
    public i_2 a() {
        ConnectivityManager manager = a == null ? null : (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? new i_2(false, "NONE") : new i_2(info.isConnected(), info.getTypeName());
    }
}
