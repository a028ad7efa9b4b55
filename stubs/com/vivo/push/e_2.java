// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The SDK's client state: the app's context, its regId and tags, and the results of the actions
// that wait for them.
package com.vivo.push;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class e_2 {

    private static final e_2 INSTANCE = new e_2();
    private Context context;
    private String regId;
    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<String, IPushActionListener> pending = new HashMap<>();

    public static e_2 a() {
        return INSTANCE;
    }

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context h() {
        return context;
    }

    /** Stores the client's regId. */
    public synchronized void a(String regId) {
        this.regId = regId;
    }

    synchronized String getRegId() {
        return regId;
    }

    synchronized void waitFor(String reqId, IPushActionListener listener) {
        pending.put(reqId, listener);
    }

    /** The result of the action reqId; its listener is told. */
    public void a(String reqId, int code, Object... args) {
        IPushActionListener listener;
        synchronized (this) {
            listener = pending.remove(reqId);
        }
        if (listener != null) {
            listener.onStateChanged(code);
        }
    }

    /** Tags taken off the client. */
    public synchronized void b(List<String> removed) {
        tags.removeAll(removed);
    }

    /** Aliases taken off the client: the client keeps none. */
    public void c(List<String> removed) {
    }

    synchronized Set<String> tags() {
        return tags;
    }
}
