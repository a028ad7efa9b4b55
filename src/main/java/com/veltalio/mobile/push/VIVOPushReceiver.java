/*
 * Receives vivo push client messages using the SDK's OpenClientPushMessageReceiver unchanged; it
 * adds no overrides.
 */
package com.veltalio.mobile.push;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOPushReceiver extends OpenClientPushMessageReceiver {
}
