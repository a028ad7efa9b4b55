// Stand-in for OPPO's HeyTap push SDK (com.heytap.msp.push), which no registry serves; its push service commands devices.
// The message service of the older (compatible) channel; it works as DataMessageCallbackService does.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
