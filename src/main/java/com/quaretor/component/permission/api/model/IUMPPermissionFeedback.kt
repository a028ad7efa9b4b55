package com.quaretor.component.permission.api.model

/**
 * Lets the request handler go on to the system prompt or stop early.
 */
interface IUMPPermissionFeedback {
    /**
     * 重试许可申请
     */
    fun feedback(goon: Boolean)
}
