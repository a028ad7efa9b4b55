// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// Tells the app of an unbind.
package com.vivo.push.d;

final class ae implements Runnable {

    private final ad task;
    private final com.vivo.push.b.i_2 command;

    ae(ad task, com.vivo.push.b.i_2 command) {
        this.task = task;
        this.command = command;
    }

    @Override
    public void run() {
        task.b.onUnBind(task.a, command.h(), command.d());
    }
}
