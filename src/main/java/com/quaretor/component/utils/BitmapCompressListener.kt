/*
 * Callbacks for a bitmap compression job, each with an empty default body.
 */
package com.quaretor.component.utils

import android.graphics.Bitmap

interface BitmapCompressListener {
    fun onStart(){}
    fun onSuccess(bitmapCompressed: Bitmap?, base64: String?){}
    fun onError(e: Throwable?){}
}
