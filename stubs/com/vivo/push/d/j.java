// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// An alias deletion's result: the app takes none, so nobody is told.
package com.vivo.push.d;

import java.util.List;

final class j implements Runnable {

    j(h task, int code, List<String> aliases, List<String> failed, String requestId) {
    }

    @Override
    public void run() {
    }
}
