package com.quaretor.slark.impl.mthird.rpc.utils

import android.content.Context
import com.quaretor.component.deviceid.api.UMPDeviceId
import com.quaretor.component.utils.UMPDateUtil
import com.quaretor.component.utils.UMPMacUtil
import com.quaretor.component.utils.UMPPhoneUtil
import com.quaretor.rpc.model.DeviceInfo
import com.quaretor.rpc.model.TokenInfo
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import java.security.SecureRandom

/** What the RPC requests carry besides their own fields. */
object RpcUtils {
    /** The key of the RPC client in UMPNetConfig. */
    const val RPC_CLIENT = "ump_rpc"
    /**
     * The alphabet has 62 letters and digits; genRandomKey gives "" when end is not above start.
     */
    private const val KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    /**
     * Shared by both generators; 100000 + nextInt(900000) always gives six digits, from 100000 to
     * 999999.
     */
    private val random = SecureRandom()

    /** A request's id: its transCode, the time and six random digits. */
    fun getReqMsgId(transCode: String): String =
        transCode + getyyyyMMddHHmmssTimeWithoutWord() + (100000 + random.nextInt(900000))

    fun getyyyyMMddHHmmssTimeWithoutWord(): String = UMPDateUtil.getyyyyMMddHHmmssTimeWithoutWord()

    /** A random key of end - start letters and digits (an SM4 key for 0, 16). */
    fun genRandomKey(start: Int, end: Int): String? =
        (start until end).map { KEY_CHARS[random.nextInt(KEY_CHARS.length)] }.joinToString("")

    fun getDeviceInfo(context: Context): DeviceInfo = DeviceInfo(context).apply {
        setUuid(UMPDeviceId.getDeviceId(context))
        setMac(UMPMacUtil.getMac(context))
        // isPhoneRooted is sent as the text "true" or "false".
        setRoot(UMPPhoneUtil.isPhoneRooted(context).toString())
    }

    fun generateTokenInfo(context: Context, reqMsgId: String, needToken: Boolean, pageName: String): TokenInfo =
        TokenInfo(pageName).apply {
            // The time is read again here, so it can differ from the time inside reqMsgId.
            reqTime = getyyyyMMddHHmmssTimeWithoutWord()
            this.reqMsgId = reqMsgId
            appVersion = UMPUpgradeEnvConfig.appVersion
        }
}
