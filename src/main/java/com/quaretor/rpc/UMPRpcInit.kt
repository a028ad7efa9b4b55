/*
 * Sets up the RPC network layer once: it stores the host, app id, environment and public key in
 * UMPUpgradeEnvConfig, builds an OkHttpClient with a request interceptor, and registers that
 * client with UMPNetConfig together with UmpInnerRequestHandler. For each request, the interceptor
 * reads the BaseApi that the handler tagged onto it. It adds device and token info to the JSON
 * body and, for APIs that need encryption, replaces the body with SM4-encrypted data, an
 * SM2-encrypted key and an SM3 signature. It then sets the reqTime and transCode headers before
 * sending.
 */
package com.quaretor.rpc

import android.content.Context
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.quaretor.component.encrypt.sm2.UMPSM2Util
import com.quaretor.component.encrypt.sm3.UMPSM3Util
import com.quaretor.component.encrypt.sm4.UMPSM4Util
import com.quaretor.component.encrypt.utils.HexUtil
import com.quaretor.component.gsonfactory.GsonFactory
import com.quaretor.component.net.api.UMPNetConfig
import com.quaretor.component.net.api.UMPNetLog
import com.quaretor.component.net.body.JsonBody
import com.quaretor.component.utils.UMPLog
import com.quaretor.rpc.api.BaseApi
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import com.quaretor.slark.impl.mthird.rpc.utils.RpcUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * 使用说明
 * <p>
 *     在Application里调用：
 *     <pre>
 *          UMPRpcInit.INSTANCE.init(this,"域名", "AppId", "环境变量", "公钥");
 *     </pre>
 * <p>
 *     需要加密的接口，使用SM4密钥对接口参数进行加密，SM4密钥再通过SM2公钥加密。
 * </p>
 */
//单例模式
object UMPRpcInit {
    /**
     * This is a var read at each interceptor call, but setLogTag receives its value only once, at
     * init.
     */
    var TAG = "UMPRpc"

    fun init(context: Context, host: String, appId: String, env: String, publicKey: String? = null) {
        // Must come first, because the interceptor and setHostAddress below read context,
        // publicKey and urlPrefix from this config.
        UMPUpgradeEnvConfig.init(context, host, appId, env, publicKey)
        //构建OkHttpClient
        val builder = OkHttpClient.Builder()
        //设置超时时间
        builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
        // Each timeout is 10 * 1000 = 10000 ms, that is 10 seconds.
        builder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
        builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
        // A failed connection is reported to the caller instead of being retried silently by
        // OkHttp.
        builder.retryOnConnectionFailure(false)
        //添加额外的headers参数
        builder.addInterceptor { chain ->
            var request = chain.request()
            // Attached by UmpInnerRequestHandler.requestStart; it is null for requests that did
            // not pass through it.
            val baseApi = request.tag(BaseApi::class.java)
            var finalBody: JSONObject? = null
            var throwable: Throwable? = null
            // This cast sits outside every try, so a request body that is not a JsonBody throws
            // straight out of the interceptor.
            val body = request.body() as JsonBody
            val params = JSONObject.parseObject(body.json) //解析为json
            try {
                params["deviceInfo"] = JSONObject.parseObject(
                    GsonFactory.getSingletonGson().toJson(
                        RpcUtils.getDeviceInfo(UMPUpgradeEnvConfig.context)
                    )
                )
                // The !! throws when there is no tag or no reqMsgId; the catch below records that
                // in throwable.
                params["tokenInfo"] = JSONObject.parseObject(
                    GsonFactory.getSingletonGson().toJson(
                        RpcUtils.generateTokenInfo(
                            UMPUpgradeEnvConfig.context, baseApi?.reqMsgId!!,
                            true, ""
                        )
                    )
                )
                if (baseApi?.apps != null) {
                    // apps holds a JSON array in text form and is parsed before being embedded.
                    params["apps"] = JSONArray.parse(baseApi.apps)
                }
            } catch (e: Exception) {
                // After a failure here, finalBody stays null and the encryption and header steps
                // are skipped.
                throwable = e
            }
            //对请求参数进行加密
            if (throwable == null) {
                try {
                    UMPNetLog.json(TAG, params.toString())
                    baseApi as BaseApi
                    if (baseApi.ifNeedEncrypt()) {
                        // A new key is made for each request and stored on the api.
                        val sm4Key = RpcUtils.genRandomKey(0, 16)
                        baseApi.sm4Key = sm4Key
                        if (sm4Key is String) {
                            val tempJson = JSONObject()
                            val data: String = HexUtil.encode(
                                UMPSM4Util.encrypt_ECB_Padding(
                                    sm4Key.toByteArray(),
                                    params.toString().toByteArray()
                                )
                            )
                            tempJson["data"] = data
                            val key: String = UMPSM2Util.encryptReturnHex(UMPUpgradeEnvConfig.publicKey, sm4Key)
                            tempJson["key"] = key
                            // The signature is the hex SM3 hash of the data hex followed by the
                            // key hex; for example, data "ab12" and key "cd34" hash the bytes of
                            // "ab12cd34".
                            val sign: String = HexUtil.encode(
                                UMPSM3Util.hash(
                                    ("" + tempJson["data"] +
                                            tempJson["key"]).toByteArray()
                                )
                            )
                            tempJson["sign"] = sign
                            finalBody = tempJson
                        } else {
                            // If genRandomKey does not yield a String, the plain parameters are
                            // sent.
                            finalBody = params
                        }
                    } else {
                        finalBody = params
                    }
                } catch (e: Exception) {
                    // A failed encryption falls back to the plain parameters, but throwable makes
                    // the block below reject encrypted APIs.
                    finalBody = params
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    // addHeader appends reqTime, while header replaces transCode, keeping the
                    // value set by requestStart or falling back to "T020004".
                    request = chain.request().newBuilder()
                        .addHeader("reqTime", RpcUtils.getyyyyMMddHHmmssTimeWithoutWord())
                        .header("transCode", request.header("transCode") ?: "T020004")
                        .post(JsonBody(finalBody)).build()
                } catch (e: Exception) {
                    throwable = e
                }
            }
            // Encrypted APIs fail with an IOException here; any other API goes on with the request
            // as far as it was built, possibly the unchanged original.
            if (throwable != null) {
                throwable.printStackTrace()
                UMPLog.e(TAG, "apm_fix, catch exception ${throwable.message}")
                // 需要加密的接口不发送明文参数
                if (baseApi?.ifNeedEncrypt() == true) {
                    throw IOException("request not encrypted", throwable)
                }
            }
            request.headers().names().forEach {
                UMPNetLog.print(TAG, it, request.header(it))
            }
            UMPNetLog.json(TAG, finalBody.toString())
            return@addInterceptor chain.proceed(request)
        }
        //构建OkHttpClient
        val okHttpClient = builder.build()
        // The handler is constructed here, and its init replaces the singleton Gson that the
        // interceptor uses.
        UMPNetConfig.Builder(okHttpClient)
            .setClientKey(RpcUtils.RPC_CLIENT)
            .setRequestInterceptor(UmpInnerRequestHandler())
            .setHostAddress(UMPUpgradeEnvConfig.urlPrefix)
            .setLogTag(TAG)
            .init()
    }
}
