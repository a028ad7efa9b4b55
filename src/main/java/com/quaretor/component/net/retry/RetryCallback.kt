/*
 * Base OkHttp callback that retries timed-out requests after a delay and hands other outcomes to
 * the subclass. Failures enter onFailure, which either schedules a cloned call or calls
 * handleException. Responses enter onResponse, which delegates to handleResponse and closes the
 * response afterwards. The lifecycle owner is held weakly and is checked before each retry.
 */
package com.quaretor.component.net.retry

import androidx.lifecycle.LifecycleOwner
import com.quaretor.component.net.api.UMPNetLog
import com.quaretor.component.net.base.ILifecycleOwnerRef
import com.quaretor.component.net.base.LifecycleOwnerResolver
import com.quaretor.component.net.exception.MD5Exception
import com.quaretor.component.net.exception.NullBodyException
import com.quaretor.component.net.executor.DelayedExecutor
import com.quaretor.component.net.request.RequestCall
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

abstract class RetryCallback(lifecycleOwner: LifecycleOwner, private val call: RequestCall) : ILifecycleOwnerRef, Callback {
    private val lifecycleRef = WeakReference<LifecycleOwner>(lifecycleOwner)
    /**
     * Because the same callback is re-enqueued and this count is never reset, it caps the total
     * retries for one request.
     */
    private var retryCount = 0

    override val lifecycleOwnerRef get() = lifecycleRef

    protected abstract fun getMaxRetryCount(): Int

    protected abstract fun getRetryDelay(): Long

    protected abstract fun handleException(e: Exception?)

    @Throws(MD5Exception::class, NullBodyException::class, IOException::class, InvalidKeyException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    protected abstract fun handleResponse(response: Response)

    override fun onFailure(call: Call, e: IOException) {
        // Only socket timeouts are retried. With a maximum of 2, the first two timeouts are
        // retried and the third goes to handleException.
        if (e is SocketTimeoutException && retryCount < getMaxRetryCount()) {
            val delayTime = getRetryDelay()
            // 超时后延迟重试，仅在生命周期持有者仍存在时重新发起请求
            DelayedExecutor.postDelayed(Runnable {
                val lifeCycleOwner = LifecycleOwnerResolver.resolveOwner(this@RetryCallback)
                // If the owner has been collected, the retry is dropped and handleException is not
                // called.
                if (lifeCycleOwner != null) {
                    retryCount++
                    var initCall = call.clone()
                    this@RetryCallback.call.updateCall(initCall)
                    initCall.enqueue(this@RetryCallback)
                    UMPNetLog.print(tag, "请求超时，正在延迟重试，重试次数：$retryCount/${getMaxRetryCount()}")
                }
            }, delayTime)
        } else {
            handleException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            handleResponse(response)
        } catch (e: Exception) {
            // Exceptions from handleResponse take the same failure path as network errors.
            handleException(e)
        } finally {
            // Closing in finally releases the response even when handling throws, so
            // handleResponse must finish reading the body before it returns.
            response.close()
        }
    }
}
