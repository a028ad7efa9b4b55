/*
 * Converts between Date objects, epoch milliseconds and strings. Each call builds a new
 * SimpleDateFormat or DateFormat, so no formatter instance is shared between threads. The pattern
 * helpers use the default locale and time zone, and the style helpers take a DateFormat style
 * constant such as SHORT or LONG. A parse failure is logged and becomes null or the original input
 * instead of propagating.
 */
package com.quaretor.component.utils

import android.text.TextUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

object UMPDateUtil {
    @JvmStatic
    fun parse(strDate: String?, pattern: String?): Date? {
        // A null or empty string gives null without the pattern being used.
        return if (TextUtils.isEmpty(strDate)) {
            null
        } else {
            try {
                // Lenient by default: a value such as month 13 rolls over into January of the next
                // year, and text after a leading match is ignored.
                SimpleDateFormat(pattern).parse(strDate)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    @JvmStatic
    fun format(date: Date?, pattern: String?): String {
        // A null date gives an empty string, never null.
        return if (date != null) SimpleDateFormat(pattern).format(date) else ""
    }

    /**
     * 根据不同格式返回字符串时间  如：2016年5月20日 这样的格式，          *传入style的类型即可定义时间格式
     * @param date 时间对象
     * @return 返回格式化后的时间
     */
    fun getFormatDate(date: Long, style: Int): String {
        val format = DateFormat.getDateInstance(style)
        return format.format(Date(date))
    }

    /**
     * 根据不同格式返回字符串时间  如：10-11-56 这样的格式，          *传入style的类型即可定义时间格式
     * @param date 时间对象
     * @param style 格式
     * @return 返回格式化后的时间
     */
    fun getFormatTime(date: Long, style: Int): String {
        val format = DateFormat.getTimeInstance(style)
        return format.format(Date(date))
    }

    /**
     * 根据不同格式返回字符串时间  如：2016年5月20日 10-11-56 这样的格式，需要传入日期、时间对应的style类型，
     * 如果需要区分上下午，可以申明一个SimpleDateFormate来进行格式化时间
     * @param date 时间对象
     * @param dateStyle 日期格式
     * @param timeStyle 时间格式
     * @return 返回格式化后的时间
     */
    fun getFormatDateTime(date: Long, dateStyle: Int, timeStyle: Int): String {
        val format = DateFormat.getDateTimeInstance(dateStyle, timeStyle)
        return format.format(Date(date))
    }

    fun getFormatDateTimeWithoutWord(date: Long): String {
        // HH is the 24-hour clock, so 1:05 pm prints as 13:05:00.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(Date(date))
    }

    fun getFormatDateWithoutWord(date: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(Date(date))
    }

    fun getFormatTimeWithoutWord(date: Long): String {
        val format = SimpleDateFormat("HH:mm:ss")
        return format.format(Date(date))
    }
    /**
     * 取yyyyMMddHHmmss格式日期
     */
    fun getyyyyMMddHHmmssTimeWithoutWord(): String {
        // Uses the current time, giving 14 digits with no separators.
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        return format.format(Date(System.currentTimeMillis()))
    }

    fun getFormatDate(date: Long, pattern: String): String {
        val format = SimpleDateFormat(pattern)
        return format.format(Date(date))
    }

    fun getyyyyMMddFormatDateWithoutWord(date: Long): String {
        val format = SimpleDateFormat("yyyyMMdd")
        return format.format(Date(date))
    }

    fun formatStrDate(date: String?, beforePattern: String, endPattern: String): String? {
        // A null or empty input gives an empty string, not null.
        if (date == null || date.isEmpty()) {
            return ""
        }
        try {
            val adf = SimpleDateFormat(beforePattern)
            // Strict parsing makes an impossible value such as month 13 throw instead of rolling
            // over. The caller then gets the input back unchanged.
            adf.isLenient = false
            val parseDate = adf.parse(date)
            val dateStr = SimpleDateFormat(endPattern).format(parseDate!!)
            return if (!TextUtils.isEmpty(dateStr)) {
                dateStr
            } else {
                date
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception, so the input is returned untouched.
        return date
    }
}
