/*
 * Receives connectivity broadcasts, sorts the active network into a NetworkType and calls the
 * matching @NetworkChange methods of every registered subscriber. registerNetworkChange scans a
 * subscriber's public methods once by reflection and caches them as MethodManager entries keyed by
 * that object. notifyNetworkChange then reads this cache on each broadcast. Unregistering drops
 * the entry, so later broadcasts skip that object.
 */
package com.quaretor.component.networkmonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaretor.component.networkmonitor.annotation.NetworkChange;
import com.quaretor.component.networkmonitor.model.MethodManager;
import com.quaretor.component.networkmonitor.model.NetworkType;
import com.quaretor.component.utils.UMPLog;
import com.quaretor.component.utils.UMPNetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Last classified type; only onReceive writes it, and each broadcast overwrites it.
     */
    private NetworkType networkType = NetworkType.NONE;

    /**
     * Keyed by subscriber through HashMap equals/hashCode, so two equal subscriber objects share
     * one entry.
     */
    private final Map<Object, List<MethodManager>> networkList = new HashMap<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the connectivity action is acted on, matching the single action in the filter that
        // init registers.
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            networkType = getNetworkType(context);

            if (UMPNetworkUtils.isNetworkAvailable(context)) {
                UMPLog.d("NetworkChangeReceiver", "onReceive: 有网络连接");
            } else {
                UMPLog.d("NetworkChangeReceiver", "onReceive: 无网络连接");
            }

            // 遍历 networkList
            notifyNetworkChange(networkType);
        }
    }

    /**
     * Iterates a copy of the key set, so a subscriber may unregister from inside a callback; one
     * removed before its turn is skipped.
     */
    private void notifyNetworkChange(NetworkType networkType) {

        // 获取 networkList 集合的所有 key，即已注册的对象
        Set<Object> subscribers = new HashSet<>(networkList.keySet());

        // 拿到key value 获取 方法的列表
        for (Object object : subscribers) {
            List<MethodManager> methodList = networkList.get(object);
            if (methodList != null) {
                for (MethodManager methodManager : methodList) {
                    // The callback's parameter type must accept a NetworkType value: a NetworkType
                    // or Object parameter passes, while, for example, a String parameter is
                    // skipped silently.
                    if (methodManager.getType().isAssignableFrom(networkType.getClass())) {
                        // AUTO and NONE filters get every change. WIFI, CMNET and CMWAP filters
                        // get their own type plus loss of connection. For example, a WIFI method
                        // is called for WIFI and NONE but not for CMNET.
                        switch (methodManager.getNetworkType()) {
                            case AUTO:
                                invoke(object, methodManager, networkType);
                                break;
                            case WIFI:
                                if (networkType == NetworkType.WIFI || networkType == NetworkType.NONE) {
                                    invoke(object, methodManager, networkType);
                                }
                                break;
                            case CMNET:
                                if (networkType == NetworkType.CMNET || networkType == NetworkType.NONE) {
                                    invoke(object, methodManager, networkType);
                                }
                                break;
                            case CMWAP:
                                if (networkType == NetworkType.CMWAP || networkType == NetworkType.NONE) {
                                    invoke(object, methodManager, networkType);
                                }
                                break;
                            case NONE:
                                invoke(object, methodManager, networkType);
                                break;

                            default:
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取网络的类型
     */
    private NetworkType getNetworkType(Context context) {
        // Stays NONE when there is no active network or its type is neither mobile nor wifi.
        NetworkType networkType = NetworkType.NONE;
        NetworkInfo networkInfo = UMPNetworkUtils.getActiveNetworkInfo(context);
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // A wap access point is CMWAP; any other mobile connection is CMNET.
                networkType = "cmwap".equalsIgnoreCase(networkInfo.getExtraInfo()) ? NetworkType.CMWAP : NetworkType.CMNET;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.WIFI;
            }
        }
        return networkType;
    }

    public void registerNetworkChange(Object object) {
        List<MethodManager> list = networkList.get(object);

        // 检索 networkList 中，是否存在 List<MethodManager> ，不存在则添加到集合中
        if (list== null) {
            // Runs only for a new key, so registering the same object again never rescans it. If
            // the scan throws for a badly shaped method, nothing is stored for that object.
            networkList.put(object, getMethodManagerList(object));
        }
    }

    public void unRegisterNetworkChange(Object object) {
        // Removing an object that was never registered leaves the map unchanged.
        networkList.remove(object);
    }

    public void unRegisterAllNetworkChange() {
        networkList.clear();
    }

    /**
     * 获取 object 内的所有的方法标识
     */
    private List<MethodManager> getMethodManagerList(Object object) {
        List<MethodManager> arrayList = new ArrayList<>();
        if (object == null) {
            return arrayList;
        }
        // 类 object.getClass() 获取该对象的字节码对象，获取该字节码的所有的方法 集合
        Method[] methods = object.getClass().getMethods();
        for (Method method: methods) {
            NetworkChange annotation = method.getAnnotation(NetworkChange.class);
            if ( annotation == null) {
                continue;
            }

            // 获取方法的返回值
            Type returnType = method.getGenericReturnType();
            // The generic return type of a void method prints as "void", so any other text means a
            // non-void return.
            if (!returnType.toString().equalsIgnoreCase("void")) {
                // Throwing here aborts the whole scan, so one bad method stops the whole object
                // from registering.
                throw new RuntimeException(method.getName() + "方法返回值必须是void");
            }

            // 获取方法中的参数
            Class<?>[ ] parameters = method.getParameterTypes();
            if (parameters.length != 1) {
                throw new RuntimeException(method.getName() + "方法有且只有一个参数");
            }

            MethodManager methodManager = new MethodManager();
            methodManager.setType(parameters[0]);
            methodManager.setNetworkType(annotation.networkType());
            methodManager.setMethod(method);

            arrayList.add(methodManager);
        }
        return arrayList;
    }

    private void invoke(Object object, MethodManager methodManager, NetworkType networkType) {
        Method method = methodManager.getMethod();
        if (method != null) {
            try {
                // The current type is the only argument. An exception thrown by the callback
                // arrives wrapped in InvocationTargetException and is printed, so the remaining
                // subscribers are still notified.
                method.invoke(object, networkType);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
