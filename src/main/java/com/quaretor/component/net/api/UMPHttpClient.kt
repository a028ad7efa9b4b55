/*
 * post(owner) returns a builder. request looks up the net config by the api's client key, builds a
 * JSON POST whose body comes from the api's fields by reflection, tags it with the owner, passes
 * it through the config's interceptor and enqueues it with retries. Answers and errors go back
 * through the interceptor and reach the callback on the main thread. cancel finds calls by that
 * owner tag.
 */
package com.quaretor.component.net.api

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.quaretor.component.net.annotation.HttpIgnore
import com.quaretor.component.net.api.listener.IUMPHttpCallback
import com.quaretor.component.net.base.LifecycleOwnerResolver
import com.quaretor.component.net.body.JsonBody
import com.quaretor.component.net.exception.HttpException
import com.quaretor.component.net.exception.NullBodyException
import com.quaretor.component.net.lifecycle.HttpLifecycleManager
import com.quaretor.component.net.request.RequestCall
import com.quaretor.component.net.retry.RetryCallback
import java.lang.reflect.Modifier
import okhttp3.Request
import okhttp3.Response

/**
 * Sends an api's request on the client configured for it and hands the parsed answer to the
 * callback on the main thread, while the request's owner lives.
 */
object UMPHttpClient {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(owner: LifecycleOwner) = PostRequest(owner)

    /** Cancels the owner's requests on every client. */
    @JvmStatic
    fun cancel(owner: LifecycleOwner) {
        // Both queued and running calls are checked, and the owner tag set on each request is
        // compared by identity.
        for (client in UMPNetConfig.getAllOkHttpClients()) {
            (client.dispatcher().queuedCalls() + client.dispatcher().runningCalls())
                .filter { it.request().tag() === owner }
                .forEach { it.cancel() }
        }
    }

    class PostRequest(private val owner: LifecycleOwner) {
        private var api: IUMPRequestApi? = null

        fun api(api: IUMPRequestApi) = apply { this.api = api }

        fun request(callback: IUMPHttpCallback) {
            val api = api ?: throw IllegalStateException("request without an api")
            val config = UMPNetConfig.getCurrentNetConfig(api.getHttpClientKey())
            val interceptor = config.requestInterceptor ?: throw IllegalStateException("no request interceptor")
            // A non-empty absolute path wins. Otherwise the host and the suffix are joined as they
            // are, with a missing part taken as empty, so no slash is added between them.
            val url = api.getAbsolutelyApiPath().takeUnless { it.isNullOrEmpty() }
                ?: ((config.hostAddress ?: "") + (api.getApiPathSuffix() ?: ""))
            val builder = Request.Builder().url(url).tag(owner)
                .post(JsonBody(body(api, config.filterEmptyListAndMap)))
            api.getHttpHeaderParams().forEach { (name, value) -> builder.addHeader(name, value) }
            // The interceptor may return a changed request, and that request, not the built one,
            // is sent.
            val request = interceptor.requestStart(owner, api, builder.build())
            HttpLifecycleManager.bind(owner)
            val call = config.okHttpClient.newCall(request)
            // RequestCall holds the call so RetryCallback can resend it; the retry count, the
            // delay and the log tag come from this api's config.
            call.enqueue(object : RetryCallback(owner, RequestCall(call)) {
                override val tag = config.logTag

                override fun getMaxRetryCount() = config.retryCount

                override fun getRetryDelay() = config.retryDelayTime

                override fun handleResponse(response: Response) {
                    val result = interceptor.requestSucceed(owner, api, response, callback.getResponseType())
                        ?: throw NullBodyException("no answer for $url")
                    deliver { callback.onSucceed(result) }
                }

                override fun handleException(e: Exception?) {
                    // The interceptor's error comes first, then the original exception, then a
                    // generic HttpException, so onFail always gets a non-null Exception.
                    val error = interceptor.requestFail(owner, api, e) ?: e ?: HttpException("request to $url failed")
                    deliver { callback.onFail(error) }
                }

                private fun deliver(block: () -> Unit) {
                    mainHandler.post {
                        // The owner is resolved again when the post runs on the main thread; if it
                        // resolves to null, the result is dropped.
                        if (LifecycleOwnerResolver.resolveOwner(this) != null) {
                            block()
                        }
                    }
                }
            })
        }

        /** The api's fields, its superclasses' too, less static, transient and @HttpIgnore ones. */
        private fun body(api: IUMPRequestApi, filterEmptyListAndMap: Boolean): JSONObject {
            val body = JSONObject()
            var type: Class<*>? = api.javaClass
            // Walks up to, but not including, Object. A subclass is read first and names already
            // in the body are skipped, so a subclass field hides a same-named superclass field.
            while (type != null && type != Any::class.java) {
                for (field in type.declaredFields) {
                    if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers)
                        || field.isAnnotationPresent(HttpIgnore::class.java) || field.isSynthetic || body.containsKey(field.name)) {
                        continue
                    }
                    field.isAccessible = true
                    // Null values are left out, so the JSON has no null entries.
                    val value = field.get(api) ?: continue
                    // With filterEmptyListAndMap, empty collections and maps are left out too;
                    // empty strings stay in.
                    if (filterEmptyListAndMap && ((value is Collection<*> && value.isEmpty()) || (value is Map<*, *> && value.isEmpty()))) {
                        continue
                    }
                    body[field.name] = value
                }
                type = type.superclass
            }
            return body
        }
    }
}
