package com.quaretor.component.net.exception

import okhttp3.Response

/** A request that failed past the transport. */
open class HttpException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** The answer could not be read or parsed. */
class DataException(message: String, cause: Throwable? = null) : HttpException(message, cause)

/** The server answered with an error status. */
class ResponseException(message: String, val response: Response) : HttpException(message)

/** A download did not match its MD5. */
class MD5Exception(message: String) : HttpException(message)

/** The answer had no body. */
class NullBodyException(message: String) : HttpException(message)
