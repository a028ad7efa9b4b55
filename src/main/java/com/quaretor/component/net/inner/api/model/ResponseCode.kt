package com.quaretor.component.net.inner.api.model

/**
 * 请求交互相关常量
 */

object ResponseCode {

    /**
     * 请求成功
     */
    const val SUCCESS = "000000"
}
