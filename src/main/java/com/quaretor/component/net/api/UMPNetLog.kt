/*
 * Routes HTTP log lines to one AndroidNetLogHandler and turns a null message or value into the
 * text "null", so the handler never gets null.
 */
package com.quaretor.component.net.api

import com.quaretor.component.net.api.config.IUMPNetLogHandler
import com.quaretor.component.net.log.AndroidNetLogHandler

/** The HTTP log. */
object UMPNetLog {
    private val handler: IUMPNetLogHandler = AndroidNetLogHandler()

    fun print(tag: String, msg: String?) = handler.print(tag, msg ?: "null")

    fun print(tag: String, key: String, value: String?) = handler.print(tag, key, value ?: "null")

    fun json(tag: String, json: String) = handler.json(tag, json)
}
