/*
 * Sends network logs to Android's Logcat, with text at debug level and throwables at error level.
 * JSON is pretty-printed with the shared formatter, then split into 3072-character chunks. The
 * stack-trace overload prints only the first frame from outside UMPHttpClient's package.
 */
package com.quaretor.component.net.log

import android.text.TextUtils
import android.util.Log
import com.quaretor.component.net.api.UMPHttpClient
import com.quaretor.component.net.api.config.IUMPNetLogHandler

class AndroidNetLogHandler : IUMPNetLogHandler {
    override fun json(tag: String, json: String) {
        val jsonFormat = IUMPNetLogHandler.formatJson(json)
        if (TextUtils.isEmpty(jsonFormat)) {
            return
        }

        // The leading space and newline make the formatted JSON start on its own line.
        val msgContent = " \n$jsonFormat"

        if (msgContent.length <= 3 * 1024) {
            print(tag, msgContent)
            return
        }

        var logContent = msgContent

        // Example: a 7000-character message prints 3072 and 3072 characters here, then the
        // remaining 856 after the loop.
        while (logContent.length > 3 * 1024) {
            val subStr: String = logContent.substring(0, 3 * 1024)
            // Only the leading chunk is taken off; the rest is printed in the next passes.
            logContent = logContent.substring(3 * 1024)
            print(tag, subStr)
        }

        print(tag, logContent)

    }

    override fun print(tag: String) {
        print(tag, "--------------------")
    }

    override fun print(tag: String, log: String) {
        Log.d(tag, log)
    }

    override fun print(tag: String, key: String, value: String) {
        print(tag, "$key = $value")
    }

    override fun print(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    override fun print(tag: String, stackTrace: Array<StackTraceElement>) {
        // Frames are scanned from the top. Frames without a positive line number, and those whose
        // class name starts with the client's package name, are skipped. The first remaining frame
        // is printed as (File.kt:line), and if none qualifies, nothing is printed.
        for (stackTraceElement in stackTrace) {
            //调用当前函数的代码对应的代码行
            val lineNumber = stackTraceElement.lineNumber
            //调用当前函数的代码对应的类型
            val className = stackTraceElement.className
            //调用当前函数的代码对应的类型包名在的Package对象
            if (lineNumber > 0 && !className.startsWith(UMPHttpClient::class.java.`package`!!.name)) {
                print(
                    tag,
                    "RequestCode = (" + stackTraceElement.fileName + ":" + lineNumber + ") "
                )
                break
            }
        }
    }
}
