/*
 * Receives each activity result that the H5 screen forwards, whatever its request code.
 */
package com.quaretor.slark.service.core.activity;

import android.content.Intent;

public interface OnH5ActivityResult {

    void onGetResult(int requestCode, int resultCode, Intent data);
}
