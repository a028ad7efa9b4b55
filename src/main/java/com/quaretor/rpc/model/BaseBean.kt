package com.quaretor.rpc.model

import java.io.Serializable

/** The code and message of an RPC answer ("000000" is success). */
open class BaseBean : Serializable {
    /**
     * Kept as a String, so a code like "000000" keeps its leading zeros.
     */
    var code: String? = null
    var msg: String? = null
}
