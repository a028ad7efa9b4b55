/*
 * Lets the page pick a photo from the gallery and returns it as Base64. pluginResult registers the
 * instance with H5ActivityResultManager, stores the bridge context and activity, and asks for
 * READ_EXTERNAL_STORAGE. When that is granted, startAlbumActivity launches an ACTION_PICK intent
 * whose result comes back through onGetResult. There the chosen Uri becomes a File and is
 * compressed with Luban: file Uris are kept only inside external storage, and content Uris are
 * copied to a temporary JPEG. The compressed file is sent as Base64; if compression fails, the
 * original image is decoded and re-encoded as JPEG Base64 instead. A denied permission shows a
 * dialog, and a cancelled pick sends nothing to the page.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.plugin.PhotoAlbumPlugin;
import com.priratro.delivery.utils.AlertDialogUtils;
import com.priratro.delivery.utils.StringConstantUtils;
import com.quaretor.component.luban.Luban;
import com.quaretor.component.luban.OnCompressListener;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.activity.H5ActivityResultManager;
import com.quaretor.slark.service.core.activity.OnH5ActivityResult;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：相册跳转
 */
@PluginType("photoAlbum") // 注解用于指定插件类型为 "photoAlbum"
public class PhotoAlbumPluginImpl implements IBasePlugin, OnH5ActivityResult {
    private static final String TAG = PhotoAlbumPluginImpl.class.getSimpleName(); // 定义日志标签
    private static final int PICK_IMAGE_REQUEST_CODE = 12345; // 定义请求码

    @Override
    public boolean isAvailable() {
        Log.d(TAG, "isAvailable: 不能被加载");
        return false;
    }

    /**
     * Shared with the permission callback, the result handler and the compression fallback, all of
     * which run after pluginResult has returned.
     */
    public Activity activity;
    /**
     * Held until the asynchronous compression callbacks reply through it; a later call overwrites
     * it.
     */
    private H5BridgeContext h5BridgeContext; // 保存 H5 上下文

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        // 初始化插件并注册 Activity 结果监听
        H5ActivityResultManager.getInstance().put(this); // 注册结果监听器
        this.h5BridgeContext = h5BridgeContext; // 保存 H5 上下文
        this.activity = h5Event.getActivity();
        // 继续进行权限请求
        requestPermission();
        return false;
    }

    /**
     * 请求读取存储权限
     */
    public void requestPermission() {
        // 检查 Activity 是否有效
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            // An unusable activity ends the call silently, with no reply to the page.
            return;
        }

        UMPPermissionController
                .with(activity) // 使用当前 Activity
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .enableRetryStrategy(true) // 启用重试策略
                .onPermissionRequestFinished((allGranted, grantedList, deniedList, shouldShowRequestPermissionRationaleList) -> { // 权限请求结果回调
                    StringConstantUtils.printLog(allGranted, grantedList, deniedList); // 打印权限请求结果
                    if (allGranted) {
                        // 权限被授予，打开相册
                        startAlbumActivity();
                    } else {
                        // 权限被拒绝，弹出确认对话框
                        AlertDialogUtils.resetRequestPermissionDialog(
                                activity, "拍照权限被拒绝", "请在权限设置中把拍照权限设置为始终允许!"
                        );
                    }
                    return null; // 返回空
                })
                .run(); // 执行权限请求
    }

    /**
     * 打开相册选择图片
     */
    private void startAlbumActivity() {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 选择图片的 Intent
        // The pick result reaches onGetResult only because pluginResult registered this instance
        // before asking for permission; request code 12345 lets onGetResult recognise this result.
        activity.startActivityForResult(pickImageIntent, PICK_IMAGE_REQUEST_CODE); // 启动相册
    }


    @Override
    public void onGetResult(int requestCode, int resultCode, Intent data) {
        // The listener is removed for any result with this request code, including a cancel, so it
        // stays registered for one pick only.
        if (requestCode == PICK_IMAGE_REQUEST_CODE) H5ActivityResultManager.getInstance().remove(this);
        // 处理相册返回的结果
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Any exception from reading the Uri, copying the file or starting compression is only
            // printed, and the page gets no reply in that case.
            try {
                //获取相册返回的结果
                Uri photoURI = data.getData();
                Log.d(TAG, "onGetResult: 正确接受到了相机的图片 ：" + photoURI);
                //将uri转为File
                File file = uriToFile(activity, photoURI);
                compressPictures(photoURI, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 压缩图片
     *
     * @param photoUri 图片的路径
     * @param file     图片信息
     */
    private void compressPictures(Uri photoUri, File file) {
        // Luban reports back through the listener, and both onSuccess and onError send a reply to
        // the page.
        Luban.with(activity) // 使用 Luban 库进行图像压缩
                .load(file) // 加载文件
                .ignoreBy(100) // 忽略小于 100KB 的图像
                .filter(path -> !TextUtils.isEmpty(path)) // 只处理非空路径
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始时不进行处理
                    }

                    @Override
                    public void onSuccess(File compressed) {
                        // 压缩成功时处理
                        String fileStr = PhotoAlbumPlugin.convertFileToBase64Directly(compressed); // 将文件转换为 Base64
                        // A null or empty conversion is sent as an empty string, with success
                        // still true.
                        if (TextUtils.isEmpty(fileStr)) {
                            fileStr = ""; // 处理空值
                        }
                        JSONObject object = new JSONObject();
                        object.put("success", true); // 设置成功标志
                        object.put("file", fileStr); // 放入 Base64 字符串
                        h5BridgeContext.sendBridgeResult(object); // 发送结果到 H5
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩失败时处理
                        JSONObject object = new JSONObject();
                        String original = handleSelectedImage(photoUri); // 压缩失败时返回原图的 Base64 数据
                        object.put("success", !TextUtils.isEmpty(original)); // 原图也无法读取时为失败
                        object.put("file", original);
                        h5BridgeContext.sendBridgeResult(object); // 发送结果到 H5
                    }
                }).launch(); // 启动压缩
    }

    /**
     * 将uri 转为file
     */
    private File uriToFile(Context context, Uri uri) { // 将 Uri 转换为 File
        if (uri == null) {
            return null; // 如果 URI 为空，返回 null
        }
        // Only the file and content schemes are handled; any other scheme, such as http, yields
        // null.
        if ("file".equals(uri.getScheme())) {
            // 处理文件 URI
            String path = uri.getPath();
            if (path == null) {
                return null; // 路径为空，返回 null
            }
            File file = new File(path); // 创建文件对象

            // 确保文件路径在安全范围内
            try {
                String canonicalPath = file.getCanonicalPath();
                String safePath = Environment.getExternalStorageDirectory().getCanonicalPath();
                // Both paths are canonicalised first, so .. segments and symlinks are resolved
                // before the prefix test; for example, with external storage at
                // /storage/emulated/0, the path /storage/emulated/0/../../../data/x resolves to
                // /data/x and is rejected.
                if (!canonicalPath.startsWith(safePath)) {
                    // 文件路径不安全，返回 null
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null; // 异常处理
            }

            return file; // 返回文件对象
        } else if ("content".equals(uri.getScheme())) {
            // 处理 content URI
            return copyUriToTempFile(context, uri); // 复制内容到临时文件
        }
        return null; // 不支持的 URI 类型，返回 null
    }

    private File copyUriToTempFile(Context context, Uri uri) { // 将 Uri 复制到临时文件
        // A content Uri is read through the ContentResolver, so its bytes are copied into a fresh
        // file in the app's external cache.
        File tempFile = createTempImageFile(context); // 创建临时文件
        if (tempFile == null) {
            return null; // 临时文件创建失败，返回 null
        }
        // Both streams are closed by try-with-resources whether or not the copy succeeds; an
        // IOException returns null.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri); // 打开输入流
             FileOutputStream outputStream = new FileOutputStream(tempFile)) { // 打开输出流
            byte[] buffer = new byte[1024]; // 缓冲区
            int read;
            // Copies 1 KB at a time until read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) > 0) { // 读取数据
                outputStream.write(buffer, 0, read); // 写入到输出流
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null; // 异常处理
        }
        return tempFile; // 返回临时文件
    }

    private File createTempImageFile(Context context) { // 创建临时图像文件
        // The timestamp prefix only labels the file; createTempFile adds random characters between
        // the prefix and .jpg, so two picks in the same second still get distinct names.
        String fileTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()); // 生成时间戳
        String imageFileName = "IMG_" + fileTimeStamp; // 生成文件名
        try {
            // If getExternalCacheDir returns null, createTempFile falls back to the default
            // temporary-file directory.
            return File.createTempFile(imageFileName, ".jpg", context.getExternalCacheDir()); // 返回创建的临时文件
        } catch (IOException e) {
            e.printStackTrace();
            return null; // 异常处理
        }
    }

    /**
     * Fallback used when compression fails: it decodes the whole image into a Bitmap and returns
     * its Base64, or an empty string when the stream cannot be opened or decoded.
     */
    private String handleSelectedImage(Uri selectedImageUri) { // 处理选择的图像
        final StringBuilder imageBase64String = new StringBuilder(); // 用于存储 Base64 字符串
        // 打开图片输入流，用完关闭
        try (InputStream imageStream = activity.getContentResolver().openInputStream(selectedImageUri)) {
            // 将输入流转换为 Bitmap
            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
            // 无法解码时返回空字符串
            if (selectedImage != null) {
                // 将 Bitmap 转换为 Base64
                String base64String = convertBitmapToBase64(selectedImage);
                imageBase64String.append(base64String); // 追加到 StringBuilder
            }
        } catch (IOException e) {
            e.printStackTrace(); // 捕获异常并打印
        }
        return imageBase64String.toString(); // 返回 Base64 字符串
    }

    private String convertBitmapToBase64(Bitmap bitmap) { // 将 Bitmap 转换为 Base64
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); // 创建字节数组输出流
        // Re-encoding at quality 100 keeps full JPEG quality, so this fallback can be larger than
        // the picked file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream); // 压缩 Bitmap
        byte[] byteArray = byteArrayOutputStream.toByteArray(); // 获取字节数组
        // Base64.DEFAULT wraps the output with line breaks every 76 characters, unlike NO_WRAP.
        return Base64.encodeToString(byteArray, Base64.DEFAULT); // 转换为 Base64 字符串
    }

}
