/*
 * Simple checks on user input and on the device: a length test for SMS codes, a pattern test for
 * mobile numbers, and a root test that looks for an su binary in common system directories.
 */
package com.quaretor.component.utils

import android.content.Context
import android.text.TextUtils
import java.io.File

object UMPPhoneUtil {

    /**
     * 验证短信验证码
     */
    fun checkSmsCode(code: String): Boolean {
        if (TextUtils.isEmpty(code)) {
            return false
        }
        // Only the length is checked, so any six characters, such as "abcdef", pass.
        return code.length == 6
    }

    /**
     * 验证手机号码
     *
     * @param number 手机号
     */
    fun checkMobileNum(number: String): Boolean {
        if (TextUtils.isEmpty(number)) {
            return false
        }
        val rgx = "[1]\\d{10}"
        // containsMatchIn searches anywhere in the string, so "x12345678901y" also passes.
        return rgx.toRegex().containsMatchIn(number)
    }

    fun isPhoneRooted(ctx: Context): Boolean {
        val binPaths = arrayOf(
            "/system/bin/",
            "/system/xbin/",
            "/system/sbin/",
            "/sbin/",
            "/vendor/bin/"
        )
        try {
            for (i in binPaths.indices) {
                val file = File(binPaths[i] + "su")
                // The first directory that holds su returns true; an exception ends the search
                // with false.
                if (file.exists()) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }
}
