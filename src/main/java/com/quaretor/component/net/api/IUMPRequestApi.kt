/*
 * Describes one endpoint: its path suffix or full path, its headers, and the key of the client
 * configuration that serves it.
 */
package com.quaretor.component.net.api

interface IUMPRequestApi{
    /*
        API路径尾缀：用于给API拼接路径
    * */
    fun getApiPathSuffix(): String?

    /*
        完全API路径
    * */
    fun getAbsolutelyApiPath(): String?

    /*
    * http头参数
    * */
    fun getHttpHeaderParams(): Map<String, String>

    /*根据不同的api选择不同的client*/
    fun getHttpClientKey():String{
        // Matches the key under which UMPNetConfig.Builder registers when setClientKey is not
        // called.
        return UMPNetConfig.DEFAULT_CLIENT
    }
}
