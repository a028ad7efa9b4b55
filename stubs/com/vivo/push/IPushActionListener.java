// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
package com.vivo.push;

public interface IPushActionListener {

    /** 0 when the action succeeded. */
    void onStateChanged(int state);
}
