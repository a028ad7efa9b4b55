/*
 * Hooks that let each configured client reshape a request before it is sent, turn a raw response
 * into a value of the requested Type, and map failures. Only the success hook must be implemented,
 * because the other two default to passing their input through unchanged.
 */
package com.quaretor.component.net.api

import androidx.lifecycle.LifecycleOwner
import java.lang.reflect.Type
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import okhttp3.Request
import okhttp3.Response

interface IUMPNetRequestInterceptor {

    /*
    * 请求开始前对request重新处理
    * */
    fun requestStart(lifecycle: LifecycleOwner,api:IUMPRequestApi, request: Request): Request{
        return request
    }

    /*
    * 请求成功处理
    * */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * The declared crypto exceptions let implementations throw key, padding and cipher errors
     * while producing the result.
     */
    fun requestSucceed(lifecycle: LifecycleOwner,api:IUMPRequestApi, response: Response, type: Type): Any?

    /*
    * 请求异常处理
    * */
    fun requestFail(lifecycle: LifecycleOwner,api:IUMPRequestApi?, e: Exception?):Exception?{
        return e
    }
}
