// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The base of the SDK's commands.
package com.vivo.push;

public abstract class o {

    private final int type;

    protected o(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
