// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The base of the SDK's command tasks: a task runs its command with the app's context.
package com.vivo.push;

import android.content.Context;

public abstract class l implements Runnable {

    public Context a;
    private final o command;

    protected l(o command) {
        this.command = command;
        this.a = e_2.a().h();
    }

    protected abstract void a(o command);

    @Override
    public final void run() {
        a(command);
    }
}
