/*
 * Package-private contract for deciding whether a Bitmap is a blank image.
 */
package com.quaretor.slark.service.core.eventTrack.blankdetect;

import android.graphics.Bitmap;

interface IBlankDetector {
    /**
     * 判断一个Bitmap是否是空白图像
     */
    boolean doDetect(Bitmap bitmap);
}
