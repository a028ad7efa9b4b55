// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// Tells the app of an alias deletion.
package com.vivo.push.d;

import java.util.List;

final class j implements Runnable {

    private final h task;
    private final int code;
    private final List aliases;
    private final List failed;
    private final String requestId;

    j(h task, int code, List aliases, List failed, String requestId) {
        this.task = task;
        this.code = code;
        this.aliases = aliases;
        this.failed = failed;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        task.b.onDelAlias(task.a, code, aliases, failed, requestId);
    }
}
