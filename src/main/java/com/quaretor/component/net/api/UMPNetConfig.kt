/*
 * Holds per-client network settings and a static registry of them keyed by client name. A Builder
 * wraps an OkHttpClient and collects optional settings, then init stores the result under its key
 * and records the client. getCurrentNetConfig later looks a configuration up by key, so init must
 * run before any lookup for that key. Configurations are mutable and shared, so every caller of a
 * key gets the same instance.
 */
package com.quaretor.component.net.api

import com.quaretor.component.net.api.config.IUMPNetLogHandler
import com.quaretor.component.net.log.AndroidNetLogHandler
import com.quaretor.component.utils.UMPLog
import okhttp3.OkHttpClient

/**
 * Because the constructor is private, instances come only from Builder; by default there are no
 * retries and the retry delay is 2000 ms.
 */
class UMPNetConfig private constructor(var okHttpClient: OkHttpClient,
                                       var hostAddress: String? = null,
                                       var requestInterceptor: IUMPNetRequestInterceptor? = null,
                                       var logHandler: IUMPNetLogHandler? = null,
                                       var logTag:String = "UMPHttp",
                                       var retryCount: Int = 0, //重试的次数
                                       var retryDelayTime: Long = 2000, //重试的延迟时间
                                       var filterEmptyListAndMap:Boolean = true) {


    companion object{
        var DEFAULT_CLIENT = "default"
            private set

        /**
         * Calling init again with a key already in use replaces that entry, while okHttpClients
         * still gains another element.
         */
        private var clientConfigs: HashMap<String, UMPNetConfig> = HashMap<String, UMPNetConfig>()
        private var okHttpClients: ArrayList<OkHttpClient> = ArrayList<OkHttpClient>()

        /**
         * Returns a copy, so callers cannot add to or remove from the registry list.
         */
        fun getAllOkHttpClients(): ArrayList<OkHttpClient> {
            var clients: ArrayList<OkHttpClient> = ArrayList<OkHttpClient>()
            clients.addAll(okHttpClients)
            return clients
        }
        /**
         * A null key, or one never passed to init, throws IllegalArgumentException; with no
         * argument the default key is used.
         */
        fun getCurrentNetConfig(clientKey:String? = DEFAULT_CLIENT):UMPNetConfig{
            UMPLog.d("UMPHttp","getCurrentNetConfig clientKey:$clientKey")
            return clientConfigs[clientKey] ?: throw IllegalArgumentException("before use ump http, must init UMPNetConfig")
        }
    }


    class Builder(client: OkHttpClient) {

        var innerConfig = UMPNetConfig(client)
        private var clientKey = DEFAULT_CLIENT


        fun setHostAddress(hostAddress:String):Builder{
            innerConfig.hostAddress = hostAddress
            return this
        }

        fun setRequestInterceptor(interceptor: IUMPNetRequestInterceptor):Builder{
            innerConfig.requestInterceptor = interceptor
            return this
        }

        fun setLogHandler(handler: IUMPNetLogHandler):Builder{
            innerConfig.logHandler = handler
            return this
        }

        fun setLogTag(tag:String):Builder{
            innerConfig.logTag = tag
            return this
        }

        fun setRetryCount(count: Int):Builder{
            innerConfig.retryCount = count
            return this
        }
        fun setRetryDelayTime(time: Long):Builder{
            innerConfig.retryDelayTime = time
            return this
        }
        fun setIfFilterEmptyListAndMap(filter: Boolean):Builder{
            innerConfig.filterEmptyListAndMap = filter
            return this
        }

        fun setClientKey(client:String):Builder{
            clientKey = client
            return this
        }

        fun init(){
            // setRequestInterceptor must be called before init or this throws; a missing log
            // handler falls back to AndroidNetLogHandler.
            innerConfig.requestInterceptor ?: throw IllegalArgumentException("responseParser can not be null")
            if(innerConfig.logHandler == null){
                innerConfig.logHandler = AndroidNetLogHandler()
            }
            // The registered object is innerConfig itself, so setters called on this Builder after
            // init still change the live configuration.
            clientConfigs[clientKey] = innerConfig
            UMPLog.d("UMPHttp","init add clientKey:$clientKey")
            okHttpClients.add(innerConfig.okHttpClient)
        }

    }
}
