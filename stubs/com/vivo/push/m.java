// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// Runs the SDK's callbacks on the main thread.
package com.vivo.push;

import android.os.Handler;
import android.os.Looper;

public final class m {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void b(Runnable runnable) {
        MAIN.post(runnable);
    }
}
