/*
 * Serializable per-permission outcome; guarantee is true when granted and defaults to granted.
 */
package com.quaretor.component.permission.api.model

import java.io.Serializable

class UMPPermissionResultItem constructor(var permission: String = "") :
    Serializable {
    var guarantee: Boolean = true
}
