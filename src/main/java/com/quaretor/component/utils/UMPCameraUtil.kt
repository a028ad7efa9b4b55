/*
 * Starts the system camera or gallery for a result. takePhoto gives the camera a target file URI
 * and returns it, so the caller can read the saved photo when onActivityResult arrives. pickPhoto
 * leaves the chosen image's URI to the returned Intent.
 */
package com.quaretor.component.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

object UMPCameraUtil {
    /**
     * 通过相机拍摄照片
     *
     * @param activity    目标activity
     * @param requestCode 请求码
     * @param authority   清单文件中的provider标签中的autorities字段
     * @param cameraSavePath 照片保存的文件
     * @return 照片保存位置的Uri
     */
    fun takePhoto(activity: Activity, requestCode: Int, authority: String, cameraSavePath: File): Uri {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        /**
         * 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
         */
        val imageUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // sit inside one of its configured paths, otherwise getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(activity.applicationContext, authority, cameraSavePath)
            // Gives the receiving camera app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri
        } else {
            Uri.fromFile(cameraSavePath)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        activity.startActivityForResult(intent, requestCode)
        return imageUri
    }

    /**
     * 打开图库图片
     *
     * @param activity    目标activity
     * @param requestCode 请求码
     */
    fun pickPhoto(activity: Activity, requestCode: Int) {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        activity.startActivityForResult(intent, requestCode)
    }
}
