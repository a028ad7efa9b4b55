/*
 * Converts Android bitmaps to PNG or JPEG bytes, streams and Base64 strings, and back from Base64.
 * It shrinks images in two ways: by lowering JPEG quality in steps of 10 until the encoded size
 * fits a KB limit, or by downscaling both sides until it fits. File helpers decode a sampled-down
 * bitmap, read the EXIF rotation and rotate the pixels upright. bitmapCompressAuto chains these
 * behind a Luban file compression, runs the quality and size passes on a UMPWorkThreadPool thread,
 * and reports through mMainHandler to a BitmapCompressListener. Every size check divides byte
 * counts by 1024 and compares whole kilobytes.
 */
package com.quaretor.component.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.quaretor.component.luban.Luban
import com.quaretor.component.luban.OnCompressListener
import com.quaretor.component.thread.UMPWorkThreadPool

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object UMPBitmapUtil {
    /**
     * Log tag taken from the object's runtime class name, used by every UMPLog call here.
     */
    private val TAG = this::class.java.simpleName
    /**
     * Bound to the main looper so bitmapCompressAuto can deliver its background result on the UI
     * thread.
     */
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * PNG is lossless, so the quality argument is ignored and the whole encoding is held in
     * memory.
     */
    fun Bitmap2InputStream(bm: Bitmap, quality: Int): InputStream {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos)
        return ByteArrayInputStream(baos.toByteArray())
    }

    /**
     * PNG encoding again; the default quality of 100 has no effect on the output.
     */
    fun Bitmap2Bytes(bm: Bitmap, quality: Int = 100): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos)
        return baos.toByteArray()
    }

    /**
     * Always encodes as JPEG at a fixed quality of 40; a null bitmap gives null rather than an
     * exception.
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? = run {
        var baos: ByteArrayOutputStream? = null
        var base64: String? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)
                baos.flush()
                // Closing a ByteArrayOutputStream has no effect, so toByteArray on the next line
                // still returns the encoded data.
                baos.close()

                base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The repeated flush and close in finally is harmless, because both calls are no-ops
            // on this stream type.
            baos?.run {
                try {
                    baos.flush()
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        base64
    }

    /**
     * Same as the single-argument form, except that the caller picks the JPEG quality; it matches
     * bitmapToBase64Quality.
     */
    fun bitmapToBase64(bitmap: Bitmap?, quality: Int): String? {
        var baos: ByteArrayOutputStream? = null
        var base64: String? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                baos.flush()
                baos.close()

                base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            baos?.run {
                try {
                    baos.flush()
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return base64
    }

    /**
     * base64转为bitmap
     */
    fun base64ToBitmap(base64Data: String?): Bitmap? = run {
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught and turns into
            // null; bytes that are not an image also give null from decodeByteArray.
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The size loops use this as their probe, since the length of the returned JPEG array is the
     * encoded size they measure in KB.
     */
    fun bitmapToByteArray(bitmap: Bitmap?, quality: Int): ByteArray? {
        var baos: ByteArrayOutputStream? = null

        var byteArray: ByteArray? = null
        try {
            if (bitmap != null) {

                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                baos.flush()
                baos.close()


                byteArray = baos.toByteArray()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            baos?.run {
                try {
                    baos.flush()
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }
        return byteArray
    }

    /**
     * 压缩bitmap质量
     *
     * @param inValidBitmapSize 单位KB
     */
    fun bitmapToBase64CompressByQuality(bitmap: Bitmap?, inValidBitmapSize: Int = 50): String? {

        UMPLog.d(TAG, "bitmapCompressByQuality: inValidBitmapSize: " + inValidBitmapSize + "kb, bitmap: " + (bitmap?.byteCount ?: 0) / 1024 + "kb")
        if (bitmap == null) {
            return null
        }

        var baos: ByteArrayOutputStream? = null
        var base64: String? = null
        var bytes: ByteArray? = null

        // JPEG quality in percent; the loop below lowers it by 10 per pass and never goes under
        // 10.
        var options = 100

        try {
            baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            // Seeded from the quality-100 encoding, so the Base64 result is valid even when no
            // reduction pass runs.
            bytes = baos.toByteArray()

            UMPLog.d(TAG, "bitmap byte size: " + baos.toByteArray().size / 1024 + "kb, inValidBitmapSize: " + inValidBitmapSize + "kb")
            // The limit uses integer kilobytes, so with the default limit of 50 any encoding up to
            // 52223 bytes (52223/1024 = 50) counts as small enough.
            while (baos.toByteArray().size / 1024 > inValidBitmapSize) {
                // Stops after at most nine re-encodings (90 down to 10), so a large image can
                // still come back above the limit.
                if (options == 10) {
                    break
                }
                baos.reset()
                options -= 10
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                bytes = baos.toByteArray()

                UMPLog.d(TAG, "bitmap need compress, compressed size: " + bytes.size / 1024 + "kb, inValidBitmapSize: " + inValidBitmapSize + "kb")
            }


            baos.flush()
            baos.close()

            // Encodes whichever pass came last, which is not always under the limit.
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        UMPLog.d(TAG, "bitmapCompressByQuality: " + options + ",  bitmap size: " + (bytes?.size ?: 0) / 1024 + "kb, bitmap: " + bitmap.byteCount / 1024 + "kb")
        return base64
    }

    /**
     * 压缩bitmap大小,制定大小输出
     *
     * @param maxSize 单位KB
     */
    fun bitmapToBase64CompressBySize(bitmap: Bitmap, maxSize: Int, quality: Int = 100): String? {
        val baos = ByteArrayOutputStream()//初始化一个流对象
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)//把bitmap按quality压缩到 ByteArrayOutputStream中

        //循环判断是否压缩到不大于maxSize才停止
        var bitmapSize = baos.toByteArray().size / 1024.toDouble()//1024字节 = 1k
        var retBitmap = bitmap
        // Each pass scales both sides by 1/sqrt(size/maxSize), cutting the area by the overshoot;
        // for example, 400 KB against a limit of 100 gives a ratio of 2, so 1000x800 becomes
        // 500x400.
        while (bitmapSize > maxSize) {
            val wRatio = Math.sqrt(bitmapSize / maxSize)//获取宽高压缩比例
            retBitmap = zoomImage(retBitmap, retBitmap.width / wRatio, retBitmap.height / wRatio.toDouble())//按比例压缩图片
            val compressedBitmapByteArray = bitmapToByteArray(retBitmap, quality)
            // If the probe gives null, the size is set to maxSize - 1, which ends the loop at
            // once.
            bitmapSize = if (compressedBitmapByteArray != null) compressedBitmapByteArray.size / 1024.toDouble() else (maxSize - 1).toDouble() //再次获取压缩后大小
        }
        // Re-encodes the final scaled bitmap at the same quality, so the returned string matches
        // the size last measured.
        return bitmapToBase64Quality(retBitmap, quality)
    }

    /**
     * 按比例缩放图片
     *
     * @param bgImage 原图片
     * @param newWidth 新宽度
     * @param newHeight 新高度
     * @return 新的bitmap
     */
    private fun zoomImage(bgImage: Bitmap, newWidth: Double,
                          newHeight: Double): Bitmap {
        // 获取这个图片的宽和高
        val width = bgImage.width.toFloat()
        val height = bgImage.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        val scaleWidth = newWidth.toFloat() / width
        // The two factors are computed separately, so non-uniform targets stretch the image; the
        // callers pass proportional sizes and keep the aspect ratio.
        val scaleHeight = newHeight.toFloat() / height
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)
        // Uses the whole source with the scale matrix and filtering on, so the result is smoothly
        // resampled to about newWidth by newHeight.
        val bitmap = Bitmap.createBitmap(bgImage, 0, 0, width.toInt(),
                height.toInt(), matrix, true)

        return bitmap
    }

    /**
     * base压缩图片
     */
    fun bitmapToBase64Quality(bitmap: Bitmap?, quality: Int): String? {
        // Same behaviour as bitmapToBase64(bitmap, quality): JPEG at the given quality, null for a
        // null bitmap.
        var baos: ByteArrayOutputStream? = null
        var base64: String? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                baos.flush()
                baos.close()

                base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            baos?.run {
                try {
                    baos.flush()
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return base64
    }

    /**
     * 压缩bitmap质量
     *
     * @param inValidBitmapSize 单位KB
     */
    fun bitmapCompressByQuality(bitmap: Bitmap?, inValidBitmapSize: Int, filePath: String, tempFilePath: String): Bitmap? {
        // Rotates by the EXIF angle of filePath, reduces quality as the Base64 variant does,
        // writes the last pass to tempFilePath and returns it decoded.
        UMPLog.d(TAG, "bitmapCompressByQuality: inValidBitmapSize: " + inValidBitmapSize + "kb, bitmap: " + (bitmap?.byteCount ?: 0) / 1024 + "kb")
        if (bitmap == null) {
            return null
        }

        var baos: ByteArrayOutputStream? = null
        var fos: FileOutputStream? = null
        var retBitmap: Bitmap? = bitmap
        var tempBitmap: Bitmap?
        var bytes: ByteArray? = null
        var options = 100

        try {
            val degree = readPictureDegree(filePath)
            // rotatingImageView recycles the passed bitmap whenever it returns a new object, so
            // callers must not reuse their bitmap after this call.
            retBitmap = rotatingImageView(degree, retBitmap)

            val tempFile = File(tempFilePath)

            if (retBitmap != null) {
                // The temp file is opened before any encoding, so it exists even when nothing is
                // written to it later.
                fos = FileOutputStream(tempFile)

                baos = ByteArrayOutputStream()
                retBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)

                UMPLog.d(TAG, "bitmap byte size: " + baos.toByteArray().size / 1024 + "kb, inValidBitmapSize: " + inValidBitmapSize + "kb")
                while (baos.toByteArray().size / 1024 > inValidBitmapSize) {  //循环判断如果压缩后图片是否大于inValidBitmapSize,大于继续压缩
                    if (options == 10) {
                        break
                    }
                    baos.reset()//重置baos即清空baos
                    options -= 10//每次都减少10
                    retBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)//这里压缩options%，把压缩后的数据存放到baos中

                    bytes = baos.toByteArray()

                    UMPLog.d(TAG, "bitmap need compress, compressed size: " + bytes.size / 1024 + "kb, inValidBitmapSize: " + inValidBitmapSize + "kb")
                }

                // bytes is set only inside the loop; when the first encoding already fits, nothing
                // is written to fos and the rotated bitmap is returned.
                if (bytes != null) {
                    retBitmap.compress(Bitmap.CompressFormat.JPEG, options, fos)

                    val inputStream = ByteArrayInputStream(bytes)
                    // Decoding the final JPEG bytes means the returned bitmap carries the quality
                    // loss, but its pixel memory is the same as before.
                    tempBitmap = BitmapFactory.decodeStream(inputStream, null, null)
                    retBitmap = tempBitmap
                }

                baos.flush()
                baos.close()

                fos.flush()
                fos.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }

                if (fos != null) {
                    fos.flush()
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        UMPLog.d(TAG, "bitmapCompressByQuality: $options,  bitmap size: " + (bytes?.size ?: 0) / 1024 + "kb, bitmap: " + (retBitmap?.byteCount ?: 0) / 1024 + "kb")
        return retBitmap
    }

    fun bitmapCompressByQuality(bitmap: Bitmap?, inValidBitmapSize: Int): Bitmap? {
        // Same quality loop as above without rotation or file output; its result comes from the
        // last pass, as the comment at the return states.
        UMPLog.d(TAG, "bitmapCompressByQuality: inValidBitmapSize: " + inValidBitmapSize + "kb, bitmap: " + (bitmap?.byteCount ?: 0) / 1024 + "kb")
        if (bitmap == null) {
            return null
        }

        var baos: ByteArrayOutputStream? = null
        var bytes: ByteArray? = null
        var options = 100

        try {
            baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)

            UMPLog.d(TAG, "bitmap byte size: " + baos.toByteArray().size / 1024 + "kb, inValidBitmapSize: " + inValidBitmapSize + "kb")
            while (baos.toByteArray().size / 1024 > inValidBitmapSize) {  //循环判断如果压缩后图片是否大于inValidBitmapSize,大于继续压缩
                if (options == 10) {
                    break
                }
                baos.reset()//重置baos即清空baos
                options -= 10//每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)//这里压缩options%，把压缩后的数据存放到baos中

                // Only set inside the loop, so it stays null when the quality-100 encoding is
                // already within the limit.
                bytes = baos.toByteArray()

                UMPLog.d(TAG, "bitmap need compress, compressed size: " + bytes.size / 1024 + "kb, inValidBitmapSize: " + inValidBitmapSize + "kb")
            }

            baos.flush()
            baos.close()

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        UMPLog.d(TAG, "bitmapCompressByQuality: $options,  bitmap size: " + (bytes?.size ?: 0) / 1024 + "kb, bitmap: " + bitmap.byteCount / 1024 + "kb")
        // The bitmap decoded from the last quality pass; the input when no pass was needed.
        return bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: bitmap
    }

    /**
     * 压缩bitmap大小,制定大小输出
     *
     * @param maxSize 单位KB
     */
    fun bitmapCompressBySize(bitmap: Bitmap, maxSize: Int, quality: Int = 100): Bitmap {
        // Same downscaling loop as bitmapToBase64CompressBySize, but it returns the scaled bitmap
        // instead of a Base64 string.
        UMPLog.d(TAG, "bitmapCompressBySize, compress before bitmap size " + bitmap.byteCount + ", share bitmap maxSize: " + maxSize + "KB")
        val baos = ByteArrayOutputStream()//初始化一个流对象
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)//把bitmap按quality压缩到 ByteArrayOutputStream中

        //循环判断是否压缩到不大于maxSize才停止
        var bitmapSize = baos.toByteArray().size / 1024.toDouble()//1024字节 = 1k
        var retBitmap = bitmap
        while (bitmapSize > maxSize) {
            val wRatio = Math.sqrt(bitmapSize / maxSize)//获取宽高压缩比例
            retBitmap = zoomImage(retBitmap, retBitmap.width / wRatio, retBitmap.height / wRatio)//按比例压缩图片
            val compressedBitmapByteArray = bitmapToByteArray(retBitmap, quality)
            bitmapSize = if (compressedBitmapByteArray != null) compressedBitmapByteArray.size / 1024.toDouble() else (maxSize - 1).toDouble() //再次获取压缩后大小
        }

        // byteCount is the bitmap's pixel memory, not the encoded JPEG size that the loop
        // measured.
        UMPLog.d(TAG, "bitmapCompressBySize, compressed bitmap size " + retBitmap.byteCount)
        return retBitmap
    }

    //压缩图片；写入失败时返回null
    fun compressImage(filePath: String): String? {
        // Pipeline: read the EXIF angle, decode a sampled copy with getSmallBitmap, rotate it,
        // then write it to a new file.
        val degree = readPictureDegree(filePath)
        var bitmap: Bitmap? = getSmallBitmap(filePath)
        // A file that does not decode leaves bitmap null, and the write below then gives null.
        bitmap = bitmap?.let { rotatingImageView(degree, it) }
        val datetime = System.currentTimeMillis().toString()
        // The file name is the current time in milliseconds, placed in the root of external
        // storage.
        val imagePath = File(Environment.getExternalStorageDirectory(), "$datetime.png")
        var fos: FileOutputStream?

        try {
            // A new path gets its parent folders created; an existing file of the same name is
            // removed first, so the write starts empty.
            if (!imagePath.exists()) {
                imagePath.parentFile.mkdirs()
            } else {
                imagePath.delete()
            }
            fos = FileOutputStream(imagePath)
            // The stream is closed after the write; a failed write gives null, not the path.
            fos.use {
                if (!bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it)) {
                    return null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return imagePath.path
    }

    //获取压缩图片
    fun getSmallBitmap(filePath: String): Bitmap? {
        // Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
        // and the second decodes pixels at the chosen sample size.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        // Aims at about 480 wide by 800 high.
        options.inSampleSize = calculateInSampleSize(options, 480, 800)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * Example: a 3000-wide, 4000-high image against 480x800 gives round(4000/800) = 5 and
     * round(3000/480) = 6, and the smaller, 5, is returned.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = Math.round(height.toFloat() / reqHeight).toFloat()
            val halfWidth = Math.round(width.toFloat() / reqWidth).toFloat()
            // Taking the smaller ratio keeps both sides at least near their targets; a side under
            // half its target rounds to 0, and BitmapFactory treats values below 1 as 1 and rounds
            // others down to a power of two.
            inSampleSize = if (halfHeight < halfWidth) halfHeight.toInt() else halfWidth.toInt()
        }
        return inSampleSize
    }

    fun readPictureDegree(path: String?): Int {
        var degree = 0
        try {
            // A null path throws NullPointerException at the !!, which the IOException handler
            // does not catch.
            val exifInterface = ExifInterface(path!!)
            when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                // Only the three pure rotations are mapped; normal, flipped, transposed and
                // missing orientations all give 0.
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * Rotates by angle degrees and returns the new bitmap; angle 0 still goes through
     * createBitmap.
     */
    fun rotatingImageView(angle: Int, bitmap: Bitmap?): Bitmap? {
        // 旋转图片 动作 Matrix
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // 创建新的图片Bitmap.createBitmap(源图, x, y, 宽, 高, matrix 动作,true);
        var resizedBitmap: Bitmap? = null
        try {
            // A null bitmap throws NullPointerException here, which is not caught; only
            // OutOfMemoryError is caught and ignored.
            resizedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height,
                    matrix, true)
        } catch (outOfMemoryError: OutOfMemoryError) {
        }
        // If memory runs out, the unrotated input is returned as is.
        if (resizedBitmap == null) {
            resizedBitmap = bitmap
        }
        // The input is recycled only when a distinct bitmap was produced, so the returned one is
        // always usable and the old one is not.
        if (bitmap != resizedBitmap) {
            bitmap!!.recycle()
        }
        return resizedBitmap
    }

    /**
     * Runs Luban on the file first, then, if needed, quality and size passes off the calling
     * thread, and reports the bitmap and its Base64 to compressListener.
     */
    fun bitmapCompressAuto(context: Context?, file: File, targetCompressSize: Int = 45, compressListener: BitmapCompressListener) {
        val source = file
        UMPLog.d(TAG, "bitmapCompressAuto, compress before file:" + file.length() / 1024 + "kb")
        // Luban is given targetCompressSize as its ignoreBy value and asked not to keep an alpha
        // channel.
        Luban.with(context)
                .load(file)
                .ignoreBy(targetCompressSize)
                .setFocusAlpha(false)
                .setCompressListener(object : OnCompressListener {

                    override fun onStart() {
                        compressListener.onStart()
                    }

                    override fun onSuccess(file: File?) {
                        UMPLog.d(TAG, "bitmapCompressAuto, first compress file size:" + file!!.length() / 1024 + "kb")
                        try {
                            var bitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
                            // byteCount is pixel memory, so nearly any photo takes the background
                            // path; a 480x800 ARGB_8888 bitmap is 1500 KB, far over the default of
                            // 45.
                            if (bitmap != null && bitmap.byteCount / 1024 > targetCompressSize) {
                                // The lambda reassigns the captured bitmap, and that new value is
                                // what gets posted to the listener.
                                UMPWorkThreadPool.getInstance().execute("bitmapCompress", Runnable {
                                    // the bitmap as decoded, before any further compression
                                    val sourceBitmap = bitmap
                                    var baos: ByteArrayOutputStream? = null
                                    var base64: String? = null
                                    var byteArray: ByteArray? = null
                                    var options = 100
                                    var tempBitmap: Bitmap?
                                    try {
                                        if (sourceBitmap != null) {
                                            baos = ByteArrayOutputStream()
                                            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                                            UMPLog.d(TAG, "bitmapCompressAuto, bitmap byte size: " + baos.toByteArray().size / 1024 + "kb, maxSize: " + targetCompressSize + "kb")
                                            while (baos.toByteArray().size / 1024 > targetCompressSize) {
                                                if (options == 10) {
                                                    break
                                                }
                                                baos.reset()
                                                options -= 10
                                                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)

                                                byteArray = baos.toByteArray()
                                                UMPLog.d(TAG, "bitmapCompressAuto, bitmap need compress, compressQuality：$options，compressed size: " + byteArray.size / 1024 + "kb, maxSize: " + targetCompressSize + "kb")
                                            }
                                            val inputStream = ByteArrayInputStream(baos.toByteArray())
                                            // Decoded from the last quality pass; it is used only
                                            // if that pass is still over the limit.
                                            tempBitmap = BitmapFactory.decodeStream(inputStream, null, null)

                                            if (baos.toByteArray().size / 1024 > targetCompressSize) {
                                                // Quality is already at its floor of 10 here, so the
                                                // image is downscaled at that quality until it fits.
                                                bitmap = bitmapCompressBySize(tempBitmap!!, targetCompressSize, options)
                                            }

                                            // When the quality loop alone was enough, bitmap is
                                            // still the decoded original, and only this Base64
                                            // string reflects the lowered quality.
                                            base64 = bitmapToBase64(bitmap, options)
                                            // Posted to the main thread; exceptions other than
                                            // IOException in this runnable never reach onError.
                                            mMainHandler.post { compressListener.onSuccess(bitmap, base64) }

                                            baos.flush()
                                            baos.close()

                                        }
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    } finally {
                                        try {
                                            if (baos != null) {
                                                baos.flush()
                                                baos.close()
                                            }

                                            // The intermediate compressed file is deleted only on
                                            // this background path, even when an exception
                                            // occurred; a file the compressor skipped is the
                                            // caller's own and stays.
                                            if (file != source) file.delete()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }

                                    }
                                })
                            } else {
                                // Reached when decoding gave null or the bitmap is small; the
                                // listener is called directly, not through mMainHandler, and a
                                // null bitmap yields a null string.
                                compressListener.onSuccess(bitmap, bitmapToBase64(bitmap, 100))
                            }
                        } catch (e: Exception) {
                            // Only failures raised before the task is handed to the pool are
                            // reported here.
                            compressListener.onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        compressListener.onError(e)
                    }
                }).launch()
    }

    /**
     * compute bitmap size from base64 image
     *
     * @return return size KB
     */
    fun base64ImageSize(base64Str: String?): Int {
        // Estimates the decoded size in KB from the Base64 length; null or empty input gives 0.
        return if (base64Str == null || base64Str.isEmpty()) 0 else {
            // Only this exact PNG data-URI prefix is removed; any other prefix counts toward the
            // length.
            var base64Str = base64Str.replace("data:image/png;base64,", "")
            val eqTo = base64Str.indexOf("=")
            // Padding is cut from the first '=' onward; an '=' at index 0 is left in place.
            if (base64Str.indexOf("=") > 0) base64Str = base64Str.substring(0, eqTo)
            val strLength = base64Str.length
            // Four Base64 characters carry three bytes, so length - length/8*2 is about three
            // quarters; 4096 characters give 3072 bytes, which returns 3 KB.
            val size = strLength - strLength / 8 * 2
            size / 1024
        }
    }

}
