/*
 * Hooks into the network library's request lifecycle for RPC calls. Before sending, it gives each
 * BaseApi a reqMsgId, adds reqMsgId and transCode headers, and tags the request with the api so
 * the interceptor can find it. After a response arrives, it returns raw forms (Response, Headers,
 * InputStream) when they are asked for. Otherwise it reads the JSON, SM4-decrypts the "data" field
 * for encrypting APIs, copies outer code/msg into data, and deserializes into the requested type
 * with a lenient singleton Gson.
 */
package com.quaretor.rpc

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.google.gson.JsonSyntaxException
import com.quaretor.component.encrypt.sm4.UMPSM4Util
import com.quaretor.component.encrypt.utils.HexUtil
import com.quaretor.component.gsonfactory.GsonFactory
import com.quaretor.component.net.api.IUMPNetRequestInterceptor
import com.quaretor.component.net.api.IUMPRequestApi
import com.quaretor.component.net.api.UMPNetLog
import com.quaretor.component.net.exception.DataException
import com.quaretor.component.net.exception.ResponseException
import com.quaretor.rpc.api.BaseApi
import com.quaretor.slark.impl.mthird.rpc.utils.RpcUtils
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

class UmpInnerRequestHandler : IUMPNetRequestInterceptor {
    companion object {
        /**
         * Header name that carries the per-request message id.
         */
        const val NET_KEY_REQ_MSG_ID = "reqMsgId"
    }

    /**
     * Constructing the handler swaps the global Gson for a lenient one, which affects every caller
     * of getSingletonGson.
     */
    init {
        val gson = GsonFactory.newGsonBuilder().setLenient().create()
        GsonFactory.setSingletonGson(gson)
    }

    override fun requestStart(
        lifecycle: LifecycleOwner,
        api: IUMPRequestApi,
        request: Request
    ): Request {
        if (api is BaseApi) {
            runCatching {
                // If generation fails, the previous reqMsgId stays, and a null one makes the !! on
                // the next statement throw.
                api.reqMsgId = RpcUtils.getReqMsgId(api.getmTransCode()!!)
            }.onFailure {
                it.printStackTrace()
            }
            // The api tag under BaseApi::class.java is what the interceptor in UMPRpcInit reads
            // back.
            val request = request
                .newBuilder()
                .addHeader(NET_KEY_REQ_MSG_ID, api.reqMsgId!!)
                .addHeader("transCode", api.getmTransCode()!!)
                .tag(BaseApi::class.java, api)
                .build()
            request.headers().names().forEach {
                UMPNetLog.print(it, request.header(it))
            }
            UMPNetLog.json(UMPRpcInit.TAG, "" + request.body())
            return request
        }
        return request
    }

    override fun requestSucceed(
        lifecycleRef: LifecycleOwner, api: IUMPRequestApi,
        response: Response, type: Type
    ): Any? {
        // Asking for Response returns it even for non-2xx codes, before the status check.
        if (Response::class.java == type) {
            return response
        }
        //判断请求失败
        if (!response.isSuccessful) {
            // The message includes the reqMsgId for BaseApi calls so failures can be matched to
            // requests.
            throw ResponseException(
                """responseCode：${response.code()}，message：${response.message()}${if (api is BaseApi) {
                ", reqMsgId: ${api.reqMsgId}"
            } else {
                ""
            }}""", response
            )
        }
        // Headers are returned only for successful responses.
        if (Headers::class.java == type) {
            return response.headers()
        }
        // An empty body yields null for any type other than Response and Headers.
        val body = response.body() ?: return null
        if (InputStream::class.java == type) {
            return body.byteStream()
        }
        var jsonStr: String? = null
        try {
            jsonStr = body.string()
        } catch (e: IOException) {
            // The message text means "read error".
            throw DataException("读取异常", e)
        }
        //返回值被json格式化
        val rpcResp = JSONObject.parseObject(jsonStr)
        //解密
        try {
            // Starts as the re-serialized response, which is what is parsed when no decryption
            // applies.
            var jsonStr = rpcResp.toString()
            if (api is BaseApi) {
                if (api.ifNeedEncrypt() && rpcResp.containsKey("data")) {
                    val data = rpcResp.getString("data")
                    if (!data.isNullOrBlank()) {
                        // The hex "data" field is decrypted with the api's encryptKey4SM4 and read
                        // as UTF-8, replacing the whole JSON text.
                        val plainBytes = UMPSM4Util.decrypt_ECB_Padding(
                            api.encryptKey4SM4?.toByteArray()!!,
                            HexUtil.decode(rpcResp.getString("data"))
                        )
                        jsonStr = String(plainBytes, StandardCharsets.UTF_8)
                    }
                }
            }
            // An empty result becomes a DataException carrying only the reqMsgId suffix.
            if (TextUtils.isEmpty(jsonStr)) {
                throw DataException(
                    "${
                    if (api is BaseApi) {
                        ", reqMsgId: ${api.reqMsgId}"
                    } else {
                        ""
                    }
                    }"
                )
            }
            val jsonObject = JSONObject.parseObject(jsonStr)
            //转为需要返回的数据格式：String
            if (String::class.java == type) {
                return jsonObject.toString()
            }
            //数据转为自动解析的对象
            val gson = GsonFactory.getSingletonGson()
            if (jsonObject.containsKey("data")) {
                val data = jsonObject["data"]
                //data中缺少code、msg时，使用外层的值
                if (data is JSONObject) {
                    // For example, {"code":"0","msg":"ok","data":{"x":1}} yields data
                    // {"x":1,"code":"0","msg":"ok"}, so the target type sees the status fields.
                    if (!data.containsKey("code") && jsonObject.containsKey("code")) {
                        data["code"] = jsonObject["code"]
                    }
                    if (!data.containsKey("msg") && jsonObject.containsKey("msg")) {
                        data["msg"] = jsonObject["msg"]
                    }
                }
            }
            // When "data" exists, only its text form is deserialized; otherwise the whole
            // decrypted JSON is used.
            val fixedJsonReader =
                gson.newJsonReader(if (jsonObject.containsKey("data")) StringReader("" + jsonObject["data"]) else StringReader(jsonStr))
            return gson.fromJson<Any>(fixedJsonReader, type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            // Only Gson syntax errors are wrapped here; other exceptions propagate unchanged.
            throw DataException(
                "${
                if (api is BaseApi) {
                    ", reqMsgId: ${api.reqMsgId}"
                } else {
                    ""
                }
                }", e
            )
        }
    }

    override fun requestFail(
        lifecycle: LifecycleOwner,
        api: IUMPRequestApi?,
        e: Exception?
    ): Exception? {
        // Failures pass through untouched, with no wrapping or logging.
        return e
    }
}
