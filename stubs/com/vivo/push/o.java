// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The base of the SDK's commands.
package com.vivo.push;

public abstract class o {
}
