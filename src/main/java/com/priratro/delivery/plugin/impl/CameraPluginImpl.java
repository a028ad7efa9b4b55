/*
 * Asks for camera and storage permissions, reads the current location, and starts a camera app
 * that writes a full-size photo into a temporary file. The plugin registers with
 * H5ActivityResultManager, so the camera's result reaches onGetResult. On success the file is
 * decoded at reduced size, scaled to 880 pixels tall and stamped with the account, address,
 * coordinates and time. It is then JPEG-compressed and sent to the page as Base64. On cancel the
 * temporary file is deleted and a failure is sent. The fields carry the bridge context, the photo
 * path and the watermark text from the call to the later result.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.baidu_location.RiderLocationManager;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.AlertDialogUtils;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.utils.StringConstantUtils;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.activity.H5ActivityResultManager;
import com.quaretor.slark.service.core.activity.OnH5ActivityResult;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;
import com.quaretor.slark.service.core.api.H5SimplePlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调用相机拍照插件
 */
@PluginType(value = "camera")
public class CameraPluginImpl extends H5SimplePlugin implements IBasePlugin, OnH5ActivityResult {
    private static final String TAG = CameraPluginImpl.class.getName();
    /**
     * Identifies the camera result in onGetResult; results with any other code are only logged.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 12345;
    /**
     * Taken from the latest pluginResult; every answer to the page, success or failure, goes
     * through it.
     */
    private H5BridgeContext h5BridgeContext;
    /**
     * Set by createImageFile. processImage and the cancel branch both treat an empty value as "no
     * file".
     */
    private String currentPhotoPath = "";
    /**
     * Margin in pixels, used in multiples: the background box is inset by twice this and the text
     * starts at four times this from the left.
     */
    private static final int WATERMARK_PADDING = 10; // 水印文字边距
    private String name = "";
    /**
     * Latitude and longitude in degrees joined by a comma; it keeps its previous value when no
     * location is available.
     */
    private String locationLatAndLng = "";// 坐标
    private String address = "";// 地址
    public Activity activity;

    @Override
    public void onRelease() {
        H5ActivityResultManager.getInstance().remove(this);
    }

    @Override
    public boolean pluginResult(H5Event event, H5BridgeContext h5BridgeContext) {
        // Registers for activity results before launching the camera. onGetResult (on the camera's
        // result, taken or not) and onRelease unregister it.
        H5ActivityResultManager.getInstance().put(this);
        this.h5BridgeContext = h5BridgeContext;
        activity = event.getActivity();
        // Read at call time, so the watermark shows the account that is current when the photo is
        // requested.
        name = SpUtil.getName();
        Log.d(TAG, "账号: " + name);
        requestPermission(activity);
        return true;
    }

    // 获取定位数据
    private void getLocation() {
        if (activity == null) return;
        RiderLocationManager manager = RiderLocationManager.getInstance(activity);
        manager.requestLocation();
        // When this is null, the coordinates and address keep their earlier values, which are
        // empty strings before the first fix.
        BDLocation location = manager.getBDLocation();
        if (location != null) {
            // 获取经纬度（纬度、经度，单位：度）
            locationLatAndLng = location.getLatitude() + "," + location.getLongitude();
            address = location.getAddrStr();
            Log.d(TAG, "latitude: " + location.getLatitude() + ",longitude: " + location.getLongitude() + "，address: " + address);
        }
    }

    /**
     * 申请拍照相关权限，回调
     */
    private void requestPermission(Activity activity) {
        // Without a live activity no permission request, camera launch or answer to the page
        // happens.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return;
        }
        UMPPermissionController.with(activity)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .enableRetryStrategy(/**	是否启用重试策略 */ false)
                .onPermissionRequestFinished((granted, grantedPermissions, deniedPermissions, permissionResults) -> {
                    StringConstantUtils.printLog(granted, grantedPermissions, deniedPermissions);
                    /**
                     * 在这里完成申请结果的处理，或者回调，引导用户之类的操作
                     */
                    if (granted) {
                        // The location is read before the camera starts, so the watermark fields
                        // are already filled when the result arrives.
                        getLocation();
                        dispatchTakePictureIntent();
                    } else {
                        AlertDialogUtils.resetRequestPermissionDialog(activity, "拍照权限被拒绝", "请在权限设置中把拍照权限设置为始终允许!");
                    }
                    return null;
                }).run();
    }

    /**
     * If no camera app resolves or the file cannot be created, nothing is launched and the page
     * gets no answer; the plugin stays registered until onRelease.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie under one of that provider's configured paths, otherwise getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(activity, "com.quaretor.jjt.plugin", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes into photoURI; its result returns through
                // H5ActivityResultManager to onGetResult with this request code.
                activity.startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts a random part between this prefix and ".jpg", so two photos in
        // the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File localImage = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Recorded before returning, because onGetResult only learns which file the camera wrote
        // from this field.
        currentPhotoPath = localImage.getAbsolutePath();
        return localImage;
    }

    @Override
    public void onGetResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onGetResult: requestCode: " + requestCode + " resultCode:" + resultCode);
        // Unregisters on any result with this code before handling it, so a repeated delivery is
        // not processed by this instance.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) H5ActivityResultManager.getInstance().remove(this);
        // 处理拍照结果
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // With no bridge context the photo is neither processed nor deleted.
            if (h5BridgeContext != null) {
                try {
                    processImage(h5BridgeContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from decoding, scaling, watermarking or encoding becomes this
                    // failure answer.
                    sendFailure("图片处理失败");
                }
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            // 取消拍照：删除临时文件，告知前端
            if (!TextUtils.isEmpty(currentPhotoPath)) {
                new File(currentPhotoPath).delete();
            }
            sendFailure("取消拍照");
        }
    }

    /**
     * Sends {success:false, msg}; nothing is sent when there is no bridge context.
     */
    private void sendFailure(String msg) {
        if (h5BridgeContext != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", false);
            jsonObject.put("msg", msg);
            h5BridgeContext.sendBridgeResult(jsonObject);
        }
    }

    private void processImage(H5BridgeContext h5BridgeContext) {
        // With no recorded path it returns without answering the page.
        if (TextUtils.isEmpty(currentPhotoPath)) return;
        Bitmap bitmap = decodeSampledBitmap(currentPhotoPath, 1200, 1600);
        if (bitmap == null) {
            File file = new File(currentPhotoPath);
            int retryCount = 0;
            // Waits with no cap while the file is missing, and while it exists but is empty for at
            // most 50 sleeps of 10 ms (about 0.5 s). An interrupt ends the wait early.
            while (!file.exists() || (file.length() == 0 && retryCount < 50)) {
                try {
                    Thread.sleep(10);
                    retryCount++;
                } catch (InterruptedException e) {
                    Log.d(TAG, "加载图片异常processImage: " + e.getMessage());
                    break;
                }
            }
            bitmap = decodeSampledBitmap(currentPhotoPath, 1200, 1600);
        }
        // If the second decode also fails, bitmap is null and this line throws. onGetResult
        // catches the exception and answers the page with a failure.
        Log.d(TAG, "原图大小: getHeight:" + bitmap.getHeight() + ",width:" + bitmap.getWidth() + ",大小:" + bitmap.getByteCount() / 1024 + "kb");
        // Height is fixed and width follows the aspect ratio with integer division, e.g. a
        // 1500x2000 decode gives 880*1500/2000 = 660, and 4000x3000 gives 1173 (1173.33
        // truncated).
        int imgHeight = 880;

        // 保持原比例缩放，而不是裁剪
        int imgWidth = (imgHeight * bitmap.getWidth()) / bitmap.getHeight();
        // Filtering is off, so the scaling samples the nearest pixels rather than blending them.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false);
        Log.d(TAG, "调整图片大小: getHeight:" + result.getHeight() + ",width:" + result.getWidth() + ",大小:" + result.getByteCount() / 1024 + "kb");
        // createScaledBitmap returns the source itself when the size is unchanged, so the identity
        // check keeps the bitmap still in use from being recycled.
        if (bitmap != result && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The watermark is drawn on an ARGB_8888 copy, and result now refers to that copy.
        result = addWatermarkToPhoto(result);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 80, baos); // 质量0-100
        Log.d(TAG, "压缩后的图片大小: " + (baos.size() / 1024) + "kb");
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT breaks the output into lines, so the string the page receives contains
        // newlines.
        String imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", true);
        jsonObject.put("file", imageBase64);
        h5BridgeContext.sendBridgeResult(jsonObject);
        // The plugin unregisters on the camera's result, so each capture needs a new pluginResult
        // call.
        H5ActivityResultManager.getInstance().remove(this);
    }

    /**
     * 从文件路径解码高效的Bitmap对象
     */
    private Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        // 检查文件有效性
        if (!isPhotoFileValid(filePath)) {
            Log.e(TAG, "文件无效：" + filePath);
            return null;
        }
        // 首次解码：仅获取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixel memory, and
        // calculateInSampleSize needs both values.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 二次解码：生成缩放后的Bitmap
        options.inJustDecodeBounds = false;
        // 使用RGB_565减少内存占用（每个像素2字节更高效）
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 考虑RGB_565减少内存
        options.inDither = true; // 开启抖动
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError | Exception e) {
            if (e instanceof OutOfMemoryError) {
                System.gc();
                try {
                    // 加大采样率重试
                    options.inSampleSize *= 2;
                    return BitmapFactory.decodeFile(filePath, options);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                e.printStackTrace();
                return null;
            }
        }
    }

    private boolean isPhotoFileValid(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        int retryCount = 0;
        // Waits with no cap while the file is missing, and while it is empty for at most 50 sleeps
        // of 10 ms. The result is true only for an existing, non-empty regular file.
        while (!file.exists() || (file.length() == 0 && retryCount < 50)) {
            try {
                Thread.sleep(10);
                retryCount++;
            } catch (InterruptedException e) {
                break;
            }
        }
        return file.exists() && file.isFile() && file.length() > 0;
    }

    // 计算采样率
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // 在图片上添加水印
    private Bitmap addWatermarkToPhoto(Bitmap sourceBitmap) {
        // 创建可编辑的副本
        Bitmap mutableBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        int width = mutableBitmap.getWidth();
        int height = mutableBitmap.getHeight();

        String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        String[] lines = new String[]{
                "账号：" + name,
                "位置：" + address,
                locationLatAndLng,
                "时间：" + time
        };

        // 配置画笔
        TextPaint paint = new TextPaint();
        paint.setColor(Color.WHITE); // 字体颜色
        // Text size is 4% of the width, e.g. 26.4 px on a 660-pixel-wide image, while the line
        // spacing below stays a fixed 40 px.
        paint.setTextSize(width * 0.04f);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置为加粗字体
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE); // 设置绘制样式为描边和填充
        // Set after setColor because setColor also sets alpha; this order gives white at partial
        // opacity.
        paint.setAlpha(160); // 设置透明度（0-255），0为完全透明，255为完全不透明

        // 计算文字所占区域
        int lineHeight = 40;
        int bottomY = height - 2 * WATERMARK_PADDING;
        // The box is a fixed 200 px tall and ends 20 px above the bottom. On an 880-pixel-tall
        // image it spans y 660 to 860, from x 20 to width-20.
        int startY = bottomY - 200;
        // 绘制半透明背景
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);
        // Applied after setColor for the same reason as the text paint, giving a translucent black
        // box.
        bgPaint.setAlpha(120);
        bgPaint.setAntiAlias(true);
        // 底部黑色背景
        float left = 2 * WATERMARK_PADDING;
        float top = startY;
        float right = width - 2 * WATERMARK_PADDING;
        float bottom = bottomY;

        canvas.drawRoundRect(left, top, right, bottom, 5, 5, bgPaint);
        // 绘制文字
        int textY = startY + 2 * WATERMARK_PADDING + lineHeight;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], WATERMARK_PADDING * 4, textY + i * lineHeight - WATERMARK_PADDING, paint);
        }
        canvas.save();
        canvas.restore();
        return mutableBitmap;
    }

    /**
     * Writes the bitmap as a JPEG into a "WatermarkPhotos" folder under the shared Pictures
     * folder. On Android 10 and later it goes through MediaStore, keeping IS_PENDING at 1 so the
     * entry stays hidden until the data is written, then setting it to 0. On an IOException the
     * inserted row is deleted. On older versions it writes the file directly and broadcasts a
     * media scan so the gallery picks it up.
     */
    private void saveToSystemGallery(Bitmap finalBitmap) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String filename = "watermark_" + timeStamp + ".jpg";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10及以上使用MediaStore API
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WatermarkPhotos");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream fos = resolver.openOutputStream(uri)) {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    resolver.delete(uri, null, null);
                }
            }
        } else {
            // Android 10以下使用传统API
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WatermarkPhotos");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File imageFile = new File(directory, filename);
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                // 通知媒体库更新
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(imageFile));
                activity.sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
