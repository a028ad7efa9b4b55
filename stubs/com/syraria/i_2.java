// Stand-in for the outside SDK that com/syraria/b_2.java (a fragment of it, obfuscated) belongs to;
// only what b_2 calls: the network state now.
package com.syraria;

public final class i_2 {

    public final boolean connected;
    public final String type;

    public i_2(boolean connected, String type) {
        this.connected = connected;
        this.type = type;
    }
}
