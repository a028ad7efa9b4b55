/*
 * Holds the fields of a request token record as mutable nullable properties. Only pageName can be
 * set through the constructor, and crowdVersion starts as big; the rest start null. toString
 * prints custNo under the label userId and leaves out appChannel.
 */
package com.quaretor.rpc.model

import org.json.JSONObject

class TokenInfo(pageName: String? = null) {


    /**
     * 请求时间
     */
    var reqTime: String? = null

    /**
     * 请求唯一标识
     */
    var reqMsgId: String? = null

    /**
     * 生成的 reserve
     */
    var reserve: JSONObject? = null

    /**
     * 生成的校验 token
     */
    var token: String? = null

    /**
     * 客户号
     */
    var custNo: String? = null

    /**
     * 接口的终端页面
     */
    var pageName: String? = pageName

    /**
     * APP版本号
     */
    var appVersion: String? = null

    /**
     * 版本号
     */
    var versionNum: String? = null

    /**
     * 注册用户唯一编号
     */
    var mercCustId: String? = null

    /**
     * 灰度升级人群版本，默认 big
     */
    var crowdVersion: String? = "big"

    /**
     * 终端渠道号
     */
    var appChannel: String? = null

    /**
     * Uses string concatenation, so null fields print as null and reserve prints through
     * JSONObject.toString.
     */
    override fun toString(): String {
        return "TokenInfo{" +
                "reqTime='" + reqTime + '\'' +
                ", reqMsgId='" + reqMsgId + '\'' +
                ", reserve='" + reserve + '\'' +
                ", token='" + token + '\'' +
                ", userId='" + custNo + '\'' +
                ", pageName='" + pageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", versionNum='" + versionNum + '\'' +
                ", mercCustId='" + mercCustId + '\'' +
                ", crowdVersion='" + crowdVersion + '\'' +
                '}'
    }
}
