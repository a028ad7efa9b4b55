package com.quaretor.slark.impl.core.dev.debug

import android.widget.EditText

import com.quaretor.slark.R

class IntItem(key: String, valueDesc: String) : Item<Int?>(key, valueDesc) {
    override fun getValue(): Int? {
        val intValue = viewCache?.findViewById<EditText>(R.id.input_value)?.getText()
        // Blank input means no value, so the key is left out of the bundle.
        if(intValue.isNullOrBlank()){
            return null
        }else{
            // A decimal colour with alpha is past Int range and keeps its 32 bits; non-numeric
            // text gives no value.
            return intValue.toString().toLongOrNull()?.toInt()
        }
    }
}
