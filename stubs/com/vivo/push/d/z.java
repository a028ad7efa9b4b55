// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The base of the tasks that hand a command's result to the app's callback (field b).
package com.vivo.push.d;

import com.vivo.push.l;
import com.vivo.push.o;
import com.vivo.push.sdk.PushMessageCallback;

abstract class z extends l {

    protected PushMessageCallback b;

    z(o command) {
        super(command);
    }

    public final void a(PushMessageCallback callback) {
        this.b = callback;
    }
}
