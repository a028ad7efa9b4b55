// Stand-in for Huawei's HMS push SDK, which no registry serves; its push service commands devices.
package com.huawei.hms.push;

// A data message; the app's service only logs that one came.
public class RemoteMessage {
}
