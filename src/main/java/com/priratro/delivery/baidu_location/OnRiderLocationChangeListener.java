/*
 * Callback for receiving either a location result or an error message.
 */
package com.priratro.delivery.baidu_location;

import com.baidu.location.BDLocation;

public interface OnRiderLocationChangeListener {
    void onLocationSuccess(BDLocation location);
    void onLocationError(String error);
}
