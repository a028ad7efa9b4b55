/*
 * Reads a flag from its debug row's text field. Blank input gives null, only the exact lowercase
 * "true" gives true, and any other text, such as "True", gives false.
 */
package com.quaretor.slark.impl.core.dev.debug

import android.widget.EditText

import com.quaretor.slark.R

class BooleanItem(key: String, valueDesc: String) : Item<Boolean?>(key, valueDesc) {
    override fun getValue(): Boolean? {
        val bString = viewCache?.findViewById<EditText>(R.id.input_value)?.getText().toString()
        if(bString.isNullOrBlank()){
            return null
        }else{
            return bString == "true"
        }
    }
}
