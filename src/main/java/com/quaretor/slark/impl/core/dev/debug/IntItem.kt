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
            // Non-numeric text or a number outside Int range throws NumberFormatException and
            // crashes the click handler.
            return intValue.toString().toInt()
        }
    }
}
