// Stand-in for Meizu's Flyme push SDK (com.meizu.cloud.pushsdk), which no registry serves; its push service commands devices.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class PushSwitchStatus implements Serializable {
}
