package com.quaretor.component.networkmonitor.model;

import java.lang.reflect.Method;

/**
 * A @NetworkChange method of a registered object: its parameter type and the network type it
 * listens for.
 */
public class MethodManager {

    /**
     * All three fields stay null until their setters are called; nothing here checks that they
     * agree.
     */
    private Class<?> type;
    private NetworkType networkType;
    private Method method;

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }
}
