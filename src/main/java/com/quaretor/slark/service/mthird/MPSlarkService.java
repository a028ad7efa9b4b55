/*
 * Abstract contract for an embedded H5 app container: callers load offline packages, plug in a
 * custom web view, user agent and H5 plugins, download, install and update apps, and open apps or
 * URLs. Only the signatures are defined here; behaviour, threading and call order come from the
 * subclass.
 */
package com.quaretor.slark.service.mthird;

import android.content.Context;
import android.os.Bundle;

import com.quaretor.slark.service.core.provider.H5UaProvider;
import com.quaretor.slark.service.core.provider.H5ViewProvider;
import com.quaretor.slark.service.mthird.download.MpaasNebulaDownloadCallback;
import com.quaretor.slark.service.mthird.install.MpaasNebulaInstallCallback;
import com.quaretor.slark.service.mthird.model.UMPNebulaOfflineInfo;
import com.quaretor.slark.service.mthird.update.UMPSlarkUpdateCallback;

import java.util.Map;

public abstract class MPSlarkService {

    /**
     * info is varargs, so callers may pass none, one or several UMPNebulaOfflineInfo entries
     * alongside path.
     */
    public abstract void loadOfflineNebula(String path,UMPNebulaOfflineInfo... info);

    //设置自定义web容器
    public abstract void setCustomViewProvider(H5ViewProvider provider);

    //注册h5插件
    public abstract void registerH5Plugin(String plugname,String actionname,String event,String[] permission);

    //自定义ua
    public abstract void setUa(H5UaProvider h5UaProvider);

    //下载app
    public abstract void downloadApp(String appid,MpaasNebulaDownloadCallback callback);

    //安装app
    public abstract void installApp(String appid, MpaasNebulaInstallCallback callback);

    public abstract void startUrl(String url,Bundle bundle);

    public abstract void startApp(String appid);

    public abstract void startApp(String appid, Bundle bundle);

    public abstract void updateAllApp(UMPSlarkUpdateCallback callback,Context context);

    /**
     * Same as the overload above plus an isTemplet flag, which updateApp also takes along with a
     * map of string pairs.
     */
    public abstract void updateAllApp(UMPSlarkUpdateCallback updateCallback,boolean isTemplet,Context context);

    public abstract void updateApp(Map<String, String> source, UMPSlarkUpdateCallback callback, boolean isTemplet, Context context);


    
    //设置config信息
    @Deprecated   //不推荐  已经过期
    public abstract void putH5Config(String appId, String key);
    //移除config信息   
    @Deprecated   //不推荐  已经过期
    public abstract void removeH5Config(String appId);
}
