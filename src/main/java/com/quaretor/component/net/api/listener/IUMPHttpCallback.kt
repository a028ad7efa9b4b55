package com.quaretor.component.net.api.listener

import java.lang.reflect.Type

interface IUMPHttpCallback {
    fun onSucceed(o: Any)

    fun onFail(e: Exception)

    /** The type the answer is parsed into. */
    fun getResponseType(): Type = Any::class.java
}
