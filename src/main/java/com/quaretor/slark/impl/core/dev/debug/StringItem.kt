/*
 * Reads free text from its debug row. Empty or whitespace-only input gives null; any other text is
 * returned as typed, spaces included.
 */
package com.quaretor.slark.impl.core.dev.debug

import android.widget.EditText

import com.quaretor.slark.R

class StringItem(key: String, valueDesc: String) : Item<String?>(key, valueDesc) {
    override fun getValue(): String? {
        val value = viewCache?.findViewById<EditText>(R.id.input_value)?.getText().toString()
        if(value.isNullOrBlank()){
            return null
        }else{
            return value
        }
    }
}
