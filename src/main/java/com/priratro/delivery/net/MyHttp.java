/*
 * Sends request beans to the server through one shared OkHttpClient. The public doPost fills the
 * bean's head, serializes it with fastjson, gzips and XORs it through AES, and posts the bytes. It
 * then reads the whole reply, XORs it with the same key and gunzips it into JSON text. The image
 * uploads post a multipart form and decode the reply the same way, while the private overload
 * sends plain JSON. Every URL passes through gatewayUrl, and doPost returns an empty string on
 * failure where the uploads throw.
 */
package com.priratro.delivery.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.bean.BaseParams;
import com.priratro.delivery.utils.SpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyHttp {

    /**
     * Built once by the constructor with 60-second connect, read and write timeouts, and reused
     * for every call, so all requests share its connection pool.
     */
    private OkHttpClient mClient;

    private static MyHttp mInstance;
    private static final String TAG = "MyHttp";

    private static final int MAX_CACHE_AGE_DEFAULT = 60; //1分钟
    private static final long MAX_CACHE_SIZE = 10L * 1024L * 1024L; //10mb
    /**
     * This header goes with the XOR-encoded and multipart requests; the plain JSON requests use
     * CONTENT_TYPE_2.
     */
    private static final String CONTENT_TYPE = "text/plain; charset=utf-8";
    private static final String CONTENT_TYPE_2 = "application/json; charset=utf-8";

    private static final MediaType MEDIA_TYPE_DEFAULT = MediaType.parse(CONTENT_TYPE);
    private static final MediaType MEDIA_TYPE_DEFAULT2 = MediaType.parse(CONTENT_TYPE_2);

    private static final long CONNECT_TIME_OUT = 60;


    private MyHttp(){

        mClient = getClient();

    }


    public static MyHttp getInstance(){
        if(mInstance == null){
            mInstance = new MyHttp();
        }
        return mInstance;
    }


    public String doPost(String baseUrl, BaseParams bean) throws IOException {
        // The head's version, device type and IMEI are overwritten with fixed values, and the
        // token is read fresh from SpUtil on every call, so values the caller set do not survive.
        try {
            //给header赋默认值
            //1.版本号
            bean.getHead().setVersion("1.0.31");
            //2.手机类型
            bean.getHead().setEquipmentType("OPPO_OPPO");
            //3.IMEI：
            bean.getHead().setImei("f9cd619da74c609a");
            //TOKEN赋值
            bean.getHead().setToken(SpUtil.getDengLuBZ());

            String json = JSONObject.toJSONString(bean);
            Log.e(TAG,"baseUrl:"+baseUrl+",请求参数："+json);

            // The text is gzipped first and XORed second; the reply below is decoded in the
            // reverse order, XOR first and then gunzip.
            Map<String,Object> encrypetLst = AES.DataEncryptXOR(json);
            byte[] encrypetBs = (byte[]) encrypetLst.get("aesEncryptByte");

            Request request = getBaseRequestBuilder()
                    .url(gatewayUrl(baseUrl))
                    .post(RequestBody.create(MEDIA_TYPE_DEFAULT, encrypetBs))
                    .build();
            if (request != null) {
                Call call = mClient.newCall(request);
                if (call != null) {
                    // execute blocks until the reply arrives, so this must run off the Android
                    // main thread, where network calls throw.
                    Response response = call.execute();
                    if (response != null && response.body() != null) {
                        InputStream in = response.body().byteStream();

                        //解压缩及解密
                        //字节流转换为字节数据
                        byte[] compressBs = inputStream2ByteArray(in);

                        //解密
                        byte[] decrypted = XOR.encode(compressBs, "rd2f_aes_key");

                        // A body that is not XORed gzip data, such as a plain error page, makes
                        // this throw, and the catch below turns that into an empty string; the
                        // HTTP status is not checked.
                        String responseText = GZipUtil.uncompressString(decrypted);

                        Log.e(TAG,"返回参数："+responseText);

                        return responseText;
                    }
                }
            }
        }
        catch (Exception e){
            // Every failure, whether in serialization, the network or decoding, ends as an empty
            // return value, so callers cannot tell an error from an empty reply.
            e.printStackTrace();
            Log.d(TAG,"POST请求加密错误-doPost: " + e.getMessage());
        }

        return "";
    }

    /**
     * The unencrypted argument only selects this overload; its value is never read. The head is
     * filled as in the public doPost, but the JSON goes out unencoded with a token header, and the
     * reply is taken as plain text.
     */
    private String doPost(String baseUrl, BaseParams bean, String unencrypted) throws IOException {
        try {
            //给header赋默认值
            //1.版本号
            bean.getHead().setVersion("1.0.31");
            //2.手机类型
            bean.getHead().setEquipmentType("OPPO_OPPO");
            //3.IMEI：
            bean.getHead().setImei("f9cd619da74c609a");
            //TOKEN赋值
            bean.getHead().setToken(SpUtil.getDengLuBZ());

            String json = JSON.toJSONString(bean);
            Log.e(TAG,"baseUrl:"+baseUrl+",请求参数："+json);

            Log.e(TAG,"----baseUrl----"+baseUrl);

            Request request = getBaseRequestBuilder2()
                    .url(gatewayUrl(baseUrl))
                    .post(RequestBody.create(MEDIA_TYPE_DEFAULT2, json))
                    .build();
            if (request != null) {
                Call call = mClient.newCall(request);
                if (call != null) {
                    Response response = call.execute();
                    if (response != null && response.body() != null) {
                        //结果无文件流
                        String responseText = response.body().string();
                        Log.e(TAG,"++++返回参数++++"+responseText);
                        return responseText;
                    }
                }
            }
        }
        catch (Exception e){

            e.printStackTrace();
            Log.d(TAG,"POST请求不加密错误-doPost: " + e.getMessage());
        }

        return "";
    }

    public String imageUpLoad(String baseUrl,String filePath,String funcCode) throws  IOException{

        // Posts the file as a multipart form with funcCode, token and file name fields, then
        // decodes the reply like doPost. Nothing is caught, so network and decoding errors reach
        // the caller.
        File file =new File(filePath);
        Log.d(TAG,"imageUpLoad-getPath: " + file.getPath());
        Log.d(TAG,"imageUpLoad-getName: " + file.getName());
        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JPEG,file);
        builder.addFormDataPart("fileContent",file.getName(),requestBody);
        //添加其它信息
        builder.addFormDataPart("funcCode",funcCode);
        builder.addFormDataPart("token",SpUtil.getDengLuBZ());
        builder.addFormDataPart("fileName",file.getName());
        MultipartBody multipartBody = builder.build();
        Request request = getBaseRequestBuilder()
                .url(gatewayUrl(baseUrl))
                .post(multipartBody)
                .build();

        Call call = mClient.newCall(request);
        Response response = call.execute();
        InputStream in = response.body().byteStream();

        //解压缩及解密
        //字节流转换为字节数据
        byte[] compressBs = inputStream2ByteArray(in);

        //解密
        byte[] decrypted = XOR.encode(compressBs, "rd2f_aes_key");

        String responseText = GZipUtil.uncompressString(decrypted);

        Log.e(TAG,"++++返回参数++++"+responseText);
        return responseText;
    }


    public String imageOCRUpLoad(String baseUrl,String filePath,String funcCode) throws  IOException{

        // Builds the same form and decodes the reply exactly as imageUpLoad; only the caller's
        // baseUrl and funcCode set the two uses apart.
        File file =new File(filePath);
        Log.d(TAG,"imageUpLoad-getPath: " + file.getPath());
        Log.d(TAG,"imageUpLoad-getName: " + file.getName());
        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JPEG,file);
        builder.addFormDataPart("fileContent",file.getName(),requestBody);
        //添加其它信息
        builder.addFormDataPart("funcCode",funcCode);
        builder.addFormDataPart("token",SpUtil.getDengLuBZ());
        builder.addFormDataPart("fileName",file.getName());
        MultipartBody multipartBody = builder.build();
        Request request = getBaseRequestBuilder()
                .url(gatewayUrl(baseUrl))
                .post(multipartBody)
                .build();

        Call call = mClient.newCall(request);
        Response response = call.execute();
        InputStream in = response.body().byteStream();

        //解压缩及解密
        //字节流转换为字节数据
        byte[] compressBs = inputStream2ByteArray(in);

        //解密
        byte[] decrypted = XOR.encode(compressBs, "rd2f_aes_key");

        String responseText = GZipUtil.uncompressString(decrypted);

        Log.e(TAG,"++++返回参数++++"+responseText);
        return responseText;
    }

    //从 inputstream 到 byte[]
    public static byte[] inputStream2ByteArray(InputStream in) throws IOException {

        byte[] bb = null;

        try {
            // Copies at most 1024 bytes per read until read returns -1; a 2500-byte body can
            // arrive as 1024, 1024 and 452 bytes. The finally closes the stream even when a read
            // fails.
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            bb = new byte[1024];
            int len = in.read(bb);
            while (len != -1) {

                output.write(bb, 0, len);
                len = in.read(bb);
            }
            output.flush();
            return output.toByteArray();

        } finally {

            if (in != null) {
                in.close();
            }
        }
    }

    /** The gateway's scheme, host and port come from the setting "delivery.gateway" when one is given. */
    private static HttpUrl gatewayUrl(String baseUrl) {
        // baseUrl keeps its path and query; only the scheme, host and port are swapped. A gateway
        // written without a port takes its scheme's default, so a baseUrl on port 8080 with an
        // https gateway goes to port 443. If the property is missing or not a valid URL, parse
        // returns null and baseUrl is used as given.
        HttpUrl url = HttpUrl.get(baseUrl);
        HttpUrl gateway = HttpUrl.parse(System.getProperty("delivery.gateway", ""));
        return gateway == null ? url : url.newBuilder().scheme(gateway.scheme()).host(gateway.host()).port(gateway.port()).build();
    }

    private OkHttpClient getClient() {
        return getBaseHttpClientBuilder().build();
    }

    private OkHttpClient.Builder getBaseHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        return builder;
    }

    private Request.Builder getBaseRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", CONTENT_TYPE);
        return builder;
    }

    private Request.Builder getBaseRequestBuilder2() {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", CONTENT_TYPE_2);
        // The token travels as a header here, while the encoded requests carry it inside the bean
        // head or as a form field.
        builder.addHeader("token", SpUtil.getDengLuBZ());
        return builder;
    }

}
