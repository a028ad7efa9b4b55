/*
 * Wraps a whole fetch result: the overall success flag, a message and a list of per-business info
 * blocks that may be null or empty.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import java.util.List;

/**
 * @Description 动态资源拉取的返回值
 */
public class DynamicResourceResult {

    /**
     * 是否返回数据成功
     */
    public Boolean success;

    /**
     * 返回的错误描述信息
     */
    public String message;

    /**
     * 动态资源信息列表，可以为空
     */
    public List<DynamicResourceInfo> info;

    public DynamicResourceResult() {
    }

    /**
     * The primitive success flag is boxed into the Boolean field, so objects built here never have
     * a null success value.
     */
    public DynamicResourceResult(boolean success, String message, List<DynamicResourceInfo> info) {
        this.success = success;
        this.message = message;
        this.info = info;
    }

    @Override
    public String toString() {
        // Prints only the flag and the message, not the info list.
        return "DynamicResourceResult{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
