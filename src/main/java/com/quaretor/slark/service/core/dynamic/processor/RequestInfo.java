/*
 * Carries per-request values in public fields and tracks issued Request objects weakly so they can
 * be cancelled together; both request methods lock the instance.
 */
package com.quaretor.slark.service.core.dynamic.processor;

import com.alipay.mobile.common.transport.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求相关信息封装
 */
public class RequestInfo {

    public int token;

    public List<String> resIds;

    public int when;
    public List<Integer> types;

    /**
     * Weak references do not keep requests alive, and entries are never removed, so cancelRequest
     * reaches each held request still reachable.
     */
    private List<WeakReference<Request>> requestList = new ArrayList<>();

    public synchronized void holdRequest(Request request) {
        requestList.add(new WeakReference<Request>(request));
    }

    public synchronized void cancelRequest() {
        for (WeakReference<Request> ref : requestList) {
            if (ref != null) {
                Request request = ref.get();
                if (request != null) {
                    request.cancel();
                }
            }
        }
    }
}
