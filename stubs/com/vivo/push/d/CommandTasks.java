// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// Runs the SDK's result tasks (bind d, tag and alias deletion h) for PushClient.
package com.vivo.push.d;

import com.vivo.push.o;
import com.vivo.push.sdk.PushMessageCallback;

public final class CommandTasks {

    public static final int BIND = 1;
    public static final int DELETE_TAGS = 3;

    public static void run(int kind, o command, PushMessageCallback callback) {
        z task = kind == BIND ? new d(command) : new h(command);
        task.a(callback);
        task.run();
    }
}
